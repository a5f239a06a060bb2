package com.lf.commons.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * The built-in codecs: a {@link Config} is stored as Base64 text of its stored form (compressed as set).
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
		return (type==Config.class)? CONFIG_CODEC : null;
	}
}
