package com.lf.commons.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Typed values by key, stored as a text file.<br><br>
 * A value is kept as put and converted on reading: {@link #get(String, Class)} turns a stored text into
 * the requested type (strings, numbers, booleans, byte arrays as Base64, nested configs, enums, types with a
 * codec, types with a static <code>valueOf(String)</code> or <code>parse(String)</code> or a String constructor).<br><br>
 * The file is a properties text whose first line names its encoding
 * (<code>#! encoding=UTF-8 Unicode Escapes</code>); it may be compressed (format or compression
 * <code>GZIPPED</code> or <code>DEFLATED</code>). Reading detects the compression by itself.
 */
public class Config {

	/** Format or compression: plain text. */
	public static final String PLAIN="PLAIN";

	/** Format or compression: gzip compressed text. */
	public static final String GZIPPED="GZIPPED";

	/** Format or compression: zlib (deflate) compressed text. */
	public static final String DEFLATED="DEFLATED";

	private static final String HEADER_PREFIX="#! encoding=";

	private static final String HEADER_SUFFIX=" Unicode Escapes";

	/** The values by key, in the order they were first put. */
	private final Map<String,Object> values=new LinkedHashMap<>();

	/** The codecs of this config by class name. */
	private final Map<String,ObjectCodec> codecs=new LinkedHashMap<>();

	/** Handlers attached by the user of this config. */
	private final List<Object> handlers=new ArrayList<>();

	/** Conversion errors since the last {@link #init()} or {@link #clear()}. */
	private final List<String> errors=new ArrayList<>();

	private String compression=PLAIN;

	private String encoding="UTF-8";

	/**
	 * Creates an empty config.
	 */
	public Config() {
	}

	/**
	 * Resets the config: no values, handlers or errors.
	 */
	public synchronized void init() {
		values.clear();
		handlers.clear();
		errors.clear();
	}

	/**
	 * Removes all values and errors.
	 */
	public synchronized void clear() {
		values.clear();
		errors.clear();
	}

	/**
	 * Attaches a handler (e.g. {@link com.lf.commons.config.handler.ConfigDatabaseHandler}) that the code reading this config may ask for.<br><br>
	 * @param handler the handler
	 */
	public synchronized void addHandler(Object handler) {
		handlers.add(handler);
	}

	/**
	 * Returns the first attached handler of a type.<br><br>
	 * @param type the type of handler
	 * @return the handler, or null
	 */
	public synchronized <T> T getHandler(Class<T> type) {
		for (Object handler : handlers) {
			if (type.isInstance(handler)) {
				return type.cast(handler);
			}
		}
		return null;
	}

	/**
	 * Registers a codec for the values of its type, used by this config to write and read them.<br><br>
	 * @param codec the codec
	 */
	public synchronized void setDefaultCodec(ObjectCodec codec) {
		codecs.put(codec.getClassName(),codec);
	}

	/**
	 * Sets the format of the stored text: {@link #PLAIN}, {@link #GZIPPED} or {@link #DEFLATED}.<br><br>
	 * @param format the format
	 */
	public synchronized void setFormat(String format) {
		setCompression(format);
	}

	/**
	 * Sets the compression of the stored text: {@link #PLAIN}, {@link #GZIPPED} or {@link #DEFLATED}.<br><br>
	 * @param compression the compression
	 */
	public synchronized void setCompression(String compression) {
		String value=(compression==null)? PLAIN : compression.trim().toUpperCase();
		if (value.equals("GZIP")) {
			value=GZIPPED;
		}
		else if (value.equals("DEFLATE") || value.equals("ZLIB")) {
			value=DEFLATED;
		}
		else if (!value.equals(GZIPPED) && !value.equals(DEFLATED)) {
			value=PLAIN;
		}
		this.compression=value;
	}

	/**
	 * Returns the compression of the stored text.<br><br>
	 * @return {@link #PLAIN}, {@link #GZIPPED} or {@link #DEFLATED}
	 */
	public synchronized String getCompression() {
		return compression;
	}

	/**
	 * Sets the character encoding of the stored text.<br><br>
	 * @param encoding a charset name, e.g. UTF-8
	 */
	public synchronized void setEncoding(String encoding) {
		this.encoding=Charset.forName(encoding).name();
	}

	/**
	 * Tells whether a value could not be converted since the last {@link #init()} or {@link #clear()}.<br><br>
	 * @return true after a conversion error
	 */
	public synchronized boolean hasErrors() {
		return !errors.isEmpty();
	}

	/**
	 * Tells whether a value is stored for a key.<br><br>
	 * @param key the key
	 * @return true if the key has a value
	 */
	public synchronized boolean contains(String key) {
		return values.containsKey(key);
	}

	/**
	 * Same as {@link #contains(String)}.<br><br>
	 * @param key the key
	 * @return true if the key has a value
	 */
	public boolean containsKey(String key) {
		return contains(key);
	}

	/**
	 * Removes the value of a key.<br><br>
	 * @param key the key
	 * @return the removed value, or null
	 */
	public synchronized Object remove(String key) {
		return values.remove(key);
	}

	/**
	 * Returns the stored values by key (a read only copy, in the order they were put).<br><br>
	 * @return the values
	 */
	public synchronized Map<String,Object> getValues() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(values));
	}

	/**
	 * Stores a value; null removes the key. Arrays of char are stored as strings.<br><br>
	 * @param key the key
	 * @param value the value
	 */
	public synchronized void put(String key,Object value) {
		if (value==null) {
			values.remove(key);
			return;
		}
		if (value instanceof char[]) {
			value=new String((char[])value);
		}
		else if (!(value instanceof String) && !(value instanceof Config)) {
			try {
				toText(value);
			}
			catch (RuntimeException ee) {
				errors.add(key+": "+ee);
			}
		}
		values.put(key,value);
	}

	/**
	 * Same as {@link #put(String, Object)}.<br><br>
	 * @param key the key
	 * @param value the value
	 */
	public void set(String key,Object value) {
		put(key,value);
	}

	/**
	 * Stores a string.<br><br>
	 * @param key the key
	 * @param value the value
	 */
	public void setString(String key,String value) {
		put(key,value);
	}

	/**
	 * Stores a boolean.<br><br>
	 * @param key the key
	 * @param value the value
	 */
	public void setBoolean(String key,boolean value) {
		put(key,value);
	}

	/**
	 * Stores an int.<br><br>
	 * @param key the key
	 * @param value the value
	 */
	public void setInt(String key,int value) {
		put(key,value);
	}

	/**
	 * Same as {@link #setInt(String, int)}.<br><br>
	 * @param key the key
	 * @param value the value
	 */
	public void putInt(String key,int value) {
		put(key,value);
	}

	/**
	 * Stores a nested config.<br><br>
	 * @param key the key
	 * @param value the config
	 */
	public void setConfig(String key,Config value) {
		put(key,value);
	}

	/**
	 * Returns the value of a key converted to a type.<br><br>
	 * @param key the key
	 * @param type the type wanted
	 * @return the value, or null if the key has none
	 * @throws IllegalArgumentException if the value cannot be converted
	 */
	public synchronized Object get(String key,Class type) {
		Object value=values.get(key);
		if (value==null) {
			return null;
		}
		return convert(value,type);
	}

	/**
	 * Returns the value of a key converted to a type, or a default.<br><br>
	 * @param key the key
	 * @param type the type wanted
	 * @param def the default, returned when the key has no value or it cannot be converted
	 * @return the value or the default
	 */
	public synchronized Object get(String key,Class type,Object def) {
		try {
			Object value=get(key,type);
			return (value!=null)? value : def;
		}
		catch (RuntimeException ee) {
			return def;
		}
	}

	/**
	 * Same as {@link #get(String, Class)}.<br><br>
	 * @param key the key
	 * @param type the type wanted
	 * @return the value, or null if the key has none
	 */
	public Object getObject(String key,Class type) {
		return get(key,type);
	}

	/**
	 * Returns a string value.<br><br>
	 * @param key the key
	 * @return the value, or null
	 */
	public String getString(String key) {
		return (String)get(key,String.class);
	}

	/**
	 * Returns a string value, or a default.<br><br>
	 * @param key the key
	 * @param def the default
	 * @return the value, or the default if the key has none
	 */
	public String getProperty(String key,String def) {
		String value=getString(key);
		return (value!=null)? value : def;
	}

	/**
	 * Returns a boolean value.<br><br>
	 * @param key the key
	 * @return the value
	 * @throws NoSuchElementException if the key has no value
	 */
	public boolean getBoolean(String key) {
		Object value=get(key,Boolean.class);
		if (value==null) {
			throw new NoSuchElementException(key);
		}
		return (Boolean)value;
	}

	/**
	 * Returns a boolean value, or a default.<br><br>
	 * @param key the key
	 * @param def the default
	 * @return the value or the default
	 */
	public boolean getBoolean(String key,boolean def) {
		return (Boolean)get(key,Boolean.class,def);
	}

	/**
	 * Tells whether a key holds the value true.<br><br>
	 * @param key the key
	 * @return true if the value is true; false if it is false or missing
	 */
	public boolean isTrue(String key) {
		return getBoolean(key,false);
	}

	/**
	 * Returns an int value.<br><br>
	 * @param key the key
	 * @return the value
	 * @throws NoSuchElementException if the key has no value
	 */
	public int getInt(String key) {
		Object value=get(key,Integer.class);
		if (value==null) {
			throw new NoSuchElementException(key);
		}
		return (Integer)value;
	}

	/**
	 * Returns an int value, or a default.<br><br>
	 * @param key the key
	 * @param def the default
	 * @return the value or the default
	 */
	public int getInt(String key,int def) {
		return (Integer)get(key,Integer.class,def);
	}

	/**
	 * Reads values from a stream (plain, gzipped or deflated text) and adds them to this config.<br><br>
	 * @param in the stream, not closed
	 * @throws IOException if it cannot be read
	 */
	public void load(InputStream in) throws IOException {
		loadText(decode(uncompress(in.readAllBytes())));
	}

	/** Adds the values of a properties text. */
	private void loadText(String text) throws IOException {
		final Map<String,String> read=new LinkedHashMap<>();
		Properties properties=new Properties() {
			private static final long serialVersionUID=1L;

			@Override
			public synchronized Object put(Object key,Object value) {
				read.put((String)key,(String)value);
				return super.put(key,value);
			}
		};
		properties.load(new StringReader(text));
		synchronized (this) {
			values.putAll(read);
		}
	}

	/**
	 * Reads values from a file and adds them to this config.<br><br>
	 * @param file the file
	 * @throws IOException if it cannot be read
	 */
	public void load(File file) throws IOException {
		try (InputStream in=new FileInputStream(file)) {
			load(in);
		}
	}

	/**
	 * Writes the values to a stream, in the format and encoding of this config.<br><br>
	 * @param out the stream, not closed
	 * @throws IOException if it cannot be written
	 */
	public void store(OutputStream out) throws IOException {
		out.write(toBytes());
		out.flush();
	}

	/**
	 * Writes the values to a file, in the format and encoding of this config.<br><br>
	 * @param file the file
	 * @throws IOException if it cannot be written
	 */
	public void save(File file) throws IOException {
		File parent=file.getAbsoluteFile().getParentFile();
		if (parent!=null) {
			parent.mkdirs();
		}
		try (OutputStream out=new FileOutputStream(file)) {
			store(out);
		}
	}

	/**
	 * Returns the stored form of this config (text, compressed as set).<br><br>
	 * @return the bytes
	 */
	public byte[] toBytes() {
		String comp;
		byte[] data;
		synchronized (this) {
			comp=compression;
			data=toText().getBytes(Charset.forName(encoding));
		}
		try {
			if (comp.equals(PLAIN)) {
				return data;
			}
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			try (OutputStream out=comp.equals(GZIPPED)? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes)) {
				out.write(data);
			}
			return bytes.toByteArray();
		}
		catch (IOException ee) {
			throw new IllegalStateException(ee);
		}
	}

	/**
	 * Returns the values as properties text (with the encoding header line, uncompressed).<br><br>
	 * @return the text
	 */
	public synchronized String toText() {
		CharsetEncoder encoder=Charset.forName(encoding).newEncoder();
		StringBuilder sb=new StringBuilder();
		sb.append(HEADER_PREFIX).append(encoding).append(HEADER_SUFFIX).append("\r\n\r\n");
		for (Map.Entry<String,Object> entry : values.entrySet()) {
			String text;
			try {
				text=toText(entry.getValue());
			}
			catch (RuntimeException ee) {
				continue;
			}
			escape(sb,entry.getKey(),true,encoder);
			sb.append('=');
			escape(sb,text,false,encoder);
			sb.append("\r\n");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toText();
	}

	/** Converts a stored value to its text. */
	private String toText(Object value) {
		if (value instanceof String) {
			return (String)value;
		}
		if (value instanceof Config) {
			return ((Config)value).toText();
		}
		if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[])value);
		}
		if (value instanceof Enum) {
			return ((Enum<?>)value).name();
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
			return value.toString();
		}
		ObjectCodec codec=findCodec(value.getClass());
		if (codec!=null) {
			return codec.serialize(value);
		}
		if (value.getClass().isArray()) {
			throw new IllegalArgumentException("No codec for "+value.getClass().getName());
		}
		return value.toString();
	}

	/** Converts a stored value to a type. */
	@SuppressWarnings({"unchecked","rawtypes"})
	private Object convert(Object value,Class type) {
		if (type==null || type==Object.class || type.isInstance(value)) {
			return value;
		}
		Class wanted=wrap(type);
		if (wanted.isInstance(value)) {
			return value;
		}
		if (value instanceof Number && Number.class.isAssignableFrom(wanted)) {
			value=value.toString();
		}
		String text=(value instanceof String)? (String)value : toText(value);
		try {
			if (wanted==String.class) {
				return text;
			}
			if (wanted==Boolean.class) {
				String t=text.trim();
				if (t.equalsIgnoreCase("true") || t.equals("1") || t.equalsIgnoreCase("yes")) {
					return Boolean.TRUE;
				}
				if (t.equalsIgnoreCase("false") || t.equals("0") || t.equalsIgnoreCase("no") || t.isEmpty()) {
					return Boolean.FALSE;
				}
				throw new IllegalArgumentException("Not a boolean: "+text);
			}
			if (wanted==Integer.class) {
				return Integer.valueOf(text.trim());
			}
			if (wanted==Long.class) {
				return Long.valueOf(text.trim());
			}
			if (wanted==Double.class) {
				return Double.valueOf(text.trim());
			}
			if (wanted==Float.class) {
				return Float.valueOf(text.trim());
			}
			if (wanted==Short.class) {
				return Short.valueOf(text.trim());
			}
			if (wanted==Byte.class) {
				return Byte.valueOf(text.trim());
			}
			if (wanted==Character.class) {
				return text.isEmpty()? null : text.charAt(0);
			}
			if (wanted==byte[].class) {
				return Base64.getMimeDecoder().decode(text);
			}
			if (wanted==char[].class) {
				return text.toCharArray();
			}
			if (wanted==Config.class) {
				Config config=new Config();
				config.loadText(text);
				return config;
			}
			if (wanted.isEnum()) {
				return Enum.valueOf(wanted,text.trim());
			}
			ObjectCodec codec=findCodec(wanted);
			if (codec!=null) {
				return codec.deserialize(text);
			}
			return fromText(wanted,text);
		}
		catch (IllegalArgumentException ee) {
			throw ee;
		}
		catch (Exception ee) {
			throw new IllegalArgumentException("Cannot convert to "+wanted.getName()+": "+text,ee);
		}
	}

	/** Creates a value by a static valueOf(String)/parse(String) or a String constructor. */
	private static Object fromText(Class<?> type,String text) throws Exception {
		for (String name : new String[] {"valueOf","parse","fromString"}) {
			try {
				Method method=type.getMethod(name,String.class);
				if (Modifier.isStatic(method.getModifiers()) && type.isAssignableFrom(method.getReturnType())) {
					return method.invoke(null,text);
				}
			}
			catch (NoSuchMethodException ee) {
				// try the next
			}
		}
		Constructor<?> constructor=type.getConstructor(String.class);
		return constructor.newInstance(text);
	}

	private ObjectCodec findCodec(Class<?> type) {
		ObjectCodec codec=codecs.get(type.getName());
		return (codec!=null)? codec : Codecs.find(type);
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type==int.class) {
			return Integer.class;
		}
		if (type==boolean.class) {
			return Boolean.class;
		}
		if (type==long.class) {
			return Long.class;
		}
		if (type==double.class) {
			return Double.class;
		}
		if (type==float.class) {
			return Float.class;
		}
		if (type==short.class) {
			return Short.class;
		}
		if (type==byte.class) {
			return Byte.class;
		}
		return Character.class;
	}

	/** Removes a gzip or zlib compression, found by the first bytes. */
	private static byte[] uncompress(byte[] data) throws IOException {
		if (data.length>=2 && (data[0]&0xff)==0x1f && (data[1]&0xff)==0x8b) {
			try (InputStream in=new GZIPInputStream(new ByteArrayInputStream(data))) {
				return in.readAllBytes();
			}
		}
		if (data.length>=2 && (data[0]&0x0f)==8 && (((data[0]&0xff)<<8)|(data[1]&0xff))%31==0) {
			// zlib stream: inflate the raw data after the two byte header (the trailing checksum is not checked)
			Inflater inflater=new Inflater(true);
			try (InputStream in=new InflaterInputStream(new ByteArrayInputStream(data,2,data.length-2),inflater)) {
				return in.readAllBytes();
			}
			finally {
				inflater.end();
			}
		}
		return data;
	}

	/** Decodes the text in the encoding named by its header line (ISO-8859-1 without one). */
	private static String decode(byte[] data) {
		String latin=new String(data,StandardCharsets.ISO_8859_1);
		Charset charset=StandardCharsets.ISO_8859_1;
		if (latin.startsWith(HEADER_PREFIX)) {
			int end=latin.length();
			for (int i=HEADER_PREFIX.length();i<latin.length();i++) {
				char c=latin.charAt(i);
				if (c==' ' || c=='\r' || c=='\n') {
					end=i;
					break;
				}
			}
			try {
				charset=Charset.forName(latin.substring(HEADER_PREFIX.length(),end));
			}
			catch (IllegalArgumentException ee) {
				// unknown: keep ISO-8859-1
			}
		}
		return new String(data,charset);
	}

	/** Appends a key or value in properties syntax; characters the encoding cannot hold become unicode escapes. */
	private static void escape(StringBuilder sb,String text,boolean key,CharsetEncoder encoder) {
		for (int i=0;i<text.length();i++) {
			char c=text.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\t': sb.append("\\t"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\f': sb.append("\\f"); break;
				case '=': case ':': case '#': case '!':
					sb.append('\\').append(c);
					break;
				case ' ':
					if (key || i==0) {
						sb.append('\\');
					}
					sb.append(c);
					break;
				default:
					if (c<0x20 || c==0x7f || !encoder.canEncode(c)) {
						sb.append(String.format("\\u%04x",(int)c));
					}
					else {
						sb.append(c);
					}
			}
		}
	}
}
