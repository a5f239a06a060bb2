package com.lf.commons.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The built-in codecs: a {@link Config} is stored as Base64 text of its stored form (compressed as set), a
 * String[] as its URL-encoded elements joined by commas.
 */
public class Codecs {

	/** The codec of {@link Config} values. */
	private static final ObjectCodec CONFIG_CODEC=new ObjectCodec() {

		@Override
		public String getClassName() {
			return Config.class.getName();
		}

		@Override
		public Class getArrayType() {
			return Config.class;
		}

		@Override
		public String serialize(Object obj) {
			return Base64.getEncoder().encodeToString(((Config)obj).toBytes());
		}

		@Override
		public Object deserialize(String str) {
			try {
				Config config=new Config();
				config.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(str)));
				return config;
			}
			catch (IOException ee) {
				throw new IllegalArgumentException(ee);
			}
		}
	};

	/** The codec of String[] values: the URL-encoded elements joined by commas. */
	private static final ObjectCodec STRINGS_CODEC=new ObjectCodec() {

		@Override
		public String getClassName() {
			return String[].class.getName();
		}

		@Override
		public Class getArrayType() {
			return String.class;
		}

		@Override
		public String serialize(Object obj) {
			java.util.StringJoiner joined=new java.util.StringJoiner(",");
			for (String s : (String[])obj) {
				joined.add(URLEncoder.encode(s,StandardCharsets.UTF_8));
			}
			return joined.toString();
		}

		@Override
		public Object deserialize(String str) {
			if (str.isEmpty()) {
				return new String[0];
			}
			String[] parts=str.split(",",-1);
			for (int i=0;i<parts.length;i++) {
				parts[i]=URLDecoder.decode(parts[i],StandardCharsets.UTF_8);
			}
			return parts;
		}
	};

	private Codecs() {
	}

	/**
	 * Returns the codec for a type.<br><br>
	 * @param type the type
	 * @return the codec
	 * @throws IllegalArgumentException if there is none
	 */
	public static ObjectCodec forType(Class type) {
		ObjectCodec codec=find(type);
		if (codec==null) {
			throw new IllegalArgumentException("No codec for "+type.getName());
		}
		return codec;
	}

	/** Returns the built-in codec for a type, or null. */
	static ObjectCodec find(Class<?> type) {
		return (type==Config.class)? CONFIG_CODEC : (type==String[].class)? STRINGS_CODEC : null;
	}
}
