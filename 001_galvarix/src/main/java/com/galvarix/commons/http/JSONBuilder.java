/*
 * Serializes a Java object graph into a JSON string by reflection. toString hands the root object
 * to buildValue, which dispatches on the value's type to scalar formatting, arrays and iterables,
 * buildMap or buildObject; objects become getter-derived attributes through buildAttribute, which
 * masks password-named values. A shared references set, filled by startObjectEvaluation and
 * emptied by endObjectEvaluation, tracks the containers still being built, to cut cycles and cap
 * nesting at maxLevels. Per-type exclusion lists, one-shot custom properties and the class-name
 * export mode shape each object's output, and toObject reparses the string through JSONUtil.
 */
package com.galvarix.commons.http;

import com.google.gson.JsonElement;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Classe responsavel em converter objetos JAVA em Strings
 * 
 *
 */
public class JSONBuilder {
	static final Logger logger = LogManager.getLogger(JSONBuilder.class.getName());
	

	public enum ExportClassName {
		NONE, ONLY_CLASS_NAME, CLASS_FULL_NAME, BOTH
	}

	private ExportClassName exportClassName;
	/**
	 * Replaces the value of any attribute whose name contains "password" in any case while
	 * maskPasswords is on.
	 */
	public static final String FAKE_STRING = "FAKE(****)";
	
	private static final String DOUBLE_QUOTES = "\"";
	private static final String EMPTY_BUILDED_STRING = DOUBLE_QUOTES + DOUBLE_QUOTES;
	
	private static final String COLON = ":";
	private static final String COMMA = ",";

	/**
	 * setMaxLevels accepts 1 to 100; the default of 5 limits how many containers can be open at
	 * once along the current path.
	 */
	private static final int MAX_LEVELS_LIMIT = 100;
	private static final int DEFAULT_LEVELS_LIMIT = 5;
	
	
	/** Mapa cuja chave é o nome do TIPO do objeto a ser excluido.
	 * Ja a lista é das propriedades que devem ser excluidas do JSON */
	private HashMap<String, ArrayList<String>> exclude;
	
	/**
	 * Written into the next object that buildObject emits, then cleared, so they apply once.
	 */
	private HashMap<String, Object> customProperties;
	private Object object;
	private boolean allowCircularRef;
	private int maxLevels;
	private boolean maskPasswords;
	/**
	 * Containers currently being serialized; membership follows equals/hashCode, so two equal but
	 * distinct objects on one path count as a cycle.
	 */
	private HashSet references;
	
	public JSONBuilder() {
		this(null, new HashMap<>());
	}
	
	public JSONBuilder(Object object) {
		this(object, new HashMap<>());
	}
	
	public JSONBuilder(HashMap<String, ArrayList<String>> exclude) {
		this( null,  exclude);
	}
	
	public JSONBuilder(Object object, HashMap<String, ArrayList<String>> exclude) {
		this.exclude = exclude;
		this.customProperties = new HashMap<>();
		this.object = object;
		this.references = new HashSet();
		this.allowCircularRef = false;
		this.maxLevels = DEFAULT_LEVELS_LIMIT;
		this.maskPasswords = true;
		this.exportClassName = ExportClassName.BOTH ;
	}

	public Object getObject() {
		return object;
	}
	public void setObject(Object object) {
		this.object = object;
	}

	public void addCustomProperty(String name, Object value)
	{
		customProperties.put(name, value);
	}
	
	public final ArrayList<String> addExcludeAttr(String type, String attr)
	{
		ArrayList<String> attrs = exclude.get(type);
		if(attrs == null){
			attrs = new ArrayList<>();
			exclude.put(type, attrs);
		}
		attrs.add(attr);
		return attrs;
	}
	
	public ArrayList<String> getExcludeAttrs(String type)
	{
		return exclude.get(type);
	}
	
	public ArrayList<String> removeExcludeAttrs(String type)
	{
		return exclude.remove(type);
	}

	public ArrayList<String> removeExcludeAttr(String type, String attr)
	{
		ArrayList<String> attrs = exclude.get(type);
		if(attrs != null){
			attrs.remove(attr);
		}
		return attrs;
	}

	public boolean isAllowCircularRef() {
		return allowCircularRef;
	}

	public void setAllowCircularRef(boolean allowCircularRef) {
		this.allowCircularRef = allowCircularRef;
	}

	public int getMaxLevels() {
		return maxLevels;
	}
	
	public boolean getmaskPasswords() {
		return maskPasswords;
	}
	public void setmaskPasswords(boolean maskPasswords) {
		this.maskPasswords = maskPasswords;
	}
	
	public void setMaxLevels(int maxLevels) {
		// Rejects out-of-range values with an unchecked exception and keeps the old limit.
		if(maxLevels < 1 || maxLevels > MAX_LEVELS_LIMIT){
			throw new JsonMaxLevelsExceededException(maxLevels);
		}
		this.maxLevels = maxLevels;
	}

	public ExportClassName getExportClassName() {
		return exportClassName;
	}

	public void setExportClassName(ExportClassName exportClassName) {
		this.exportClassName = exportClassName;
	}

	@Override
	public String toString() {
		// A null root gives the literal text "null", which is not a JSON object.
		if(object == null) {
			return "null";
		} else {
			return buildValue(object);
		}
	}

	/**
	 * parseJson accepts only a top-level object, so a root that serializes to an array or scalar
	 * makes this throw.
	 */
	public JsonElement toObject() throws Exception {
		if (object==null) {
			return null;
		} else {
			return JSONUtil.parseJson(toString());
		}
	}

	
	/*** Métodos para construir o JSON ***********************************************************/
	
	protected StringBuilder buildAttribute(String id, Object value) {
		// Returns null when the value builds to null, so callers drop the whole pair. For example,
		// id "userPassword" with value "x" gives "userPassword":"FAKE(****)", while a Boolean
		// under such a name is kept as is.
		String val;
		if (maskPasswords && StringUtils.containsIgnoreCase(id, "password") && !(value instanceof Boolean)) {
			val = buildValue(FAKE_STRING);
		} else {
			val = buildValue(value);
		}

		return ((val==null) ? null : new StringBuilder(buildString(id)).append(COLON).append(val));
	}
	
	private static String buildString(String string) {
		// Empty input skips escaping and yields two quotes.
		if (string.length()==0) {
			return EMPTY_BUILDED_STRING;
		} else {
			return DOUBLE_QUOTES + StringEscapeUtils.escapeJson(string) + DOUBLE_QUOTES;
		}
	}

	
	@SuppressWarnings("unchecked")
	protected String buildValue(Object value) {
		// Null here tells map and object callers to omit the attribute.
		if (value == null) {
			return null;
		}else if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		} else if (value instanceof String) {
			return buildString((String) value);
		} else if (value instanceof Date) {
			// Dates become epoch milliseconds as a bare number.
			return String.valueOf(((Date) value).getTime());
		} else if (value instanceof java.sql.Date) {
			return String.valueOf(((java.sql.Date) value).getTime());
		} else if (value instanceof byte[]) {
			// Bytes are decoded with the platform default charset and written as a string.
			return buildString(new String((byte[]) value));
		} else if (value instanceof Character) {
			// The NUL character is written as an empty string.
			return ((Character) value).charValue()=='\0' ? EMPTY_BUILDED_STRING : buildString(((Character) value).toString());
		} else if (value.getClass().isArray()) {
			// A cyclic or too-deep array is omitted as a whole.
			if (startObjectEvaluation(value)) return null;
			StringBuilder sb = new StringBuilder("[");
			String comma = "";
			for (int n = 0; n < Array.getLength(value); n++) {
				// StringBuilder.append of a null String writes "null", so null or rejected
				// elements appear as JSON null.
				sb.append(comma).append(buildValue(Array.get(value, n)));
				comma = COMMA;
			}
			endObjectEvaluation(value);
			sb.append("]");
			return sb.toString();
		} else if (value instanceof Iterable) {
			if (startObjectEvaluation(value)) return null;
			StringBuilder sb = new StringBuilder("[");
			String comma = "";
			for (Object i : (Iterable<Object>) value) {
				sb.append(comma).append(buildValue(i));
				comma = COMMA;
			}
			endObjectEvaluation(value);
			sb.append("]");
			return sb.toString();
		} else if (value instanceof Map) {
			// Keys are turned into names with toString in buildMap, so any key type works.
			return buildMap((Map<String, Object>) value);
		} else {
			return buildObject(value);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected String buildMap(Map map){
		if (startObjectEvaluation(map)) {
			return null;
		}
		StringBuilder json = new StringBuilder("{");
		String comma = "";
		for (Object id : map.keySet()) {
			StringBuilder attrPair = buildAttribute(id.toString(), map.get(id));
			if (attrPair!=null) {
				json.append(comma).append(attrPair);
				comma = COMMA;
			}
		}
		endObjectEvaluation(map);
		json.append("}");
		return json.toString();
	}

	protected String buildObject(Object obj) {
		if (startObjectEvaluation(obj)) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder("{");
		// Starts as a comma because class-name attributes are written first; NONE resets it so the
		// first pair has no leading comma.
		String comma = COMMA;
		Class type = obj.getClass();
		
		switch (exportClassName) {
		case ONLY_CLASS_NAME:
			sb.append(getClazzAttribute(type));
		break;
		case CLASS_FULL_NAME:
			sb.append(getFullClazzAttribute(type));
		break;
		case BOTH:
			sb.append(getClazzAttribute(type));
			sb.append(COMMA);
			sb.append(getFullClazzAttribute(type));
		break;
		case NONE:
			comma = "";
		break;
		default:
			throw new NotImplementedException("ExportClassName: " + exportClassName + " not supported yet");
		}
		
		for (String customProperty : customProperties.keySet()) {
			StringBuilder attrPair = buildAttribute(customProperty, customProperties.get(customProperty));
			if (attrPair != null) {
				sb.append(comma).append(attrPair);
				comma = COMMA;
			}
		}
		// Clearing here makes custom properties appear only in the first object serialized after
		// they were added.
		customProperties.clear();
		
		HashSet methodNames = null;
		// methodNames is assigned only when assertions are enabled; otherwise it stays null, and
		// the duplicate-check assert below is never evaluated either.
		assert (methodNames = new HashSet()).isEmpty();
		Method[] methods = type.getMethods();
		for (Method method : methods) {
			String name = method.getName();
			// Keeps no-arg, non-bridge instance methods. It skips getMessage and getDescription on
			// a type whose simple name is GalvarixResponse, and getStackTrace on exceptions.
			if (method.getParameterTypes().length == 0 && !method.isBridge() && !Modifier.isStatic(method.getModifiers())
					&& (!type.getSimpleName().equals("GalvarixResponse") 
							|| (!name.equals("getMessage") && !name.equals("getDescription")))
					&& ( !(obj instanceof Exception) || !name.equals("getStackTrace") )) {
				int skipChars;
				if (StringUtils.startsWith(name, "get")) {
					skipChars = 3;
				} else if (StringUtils.startsWith(name, "is")) {
					skipChars = 2;
				} else {
					continue;
				}
				
				assert name.length() - skipChars > 1 : "Método " + name + " gera uma propriedade sem nome no JSON";
				
				// Lowercases the first letter after the prefix: "getUserName" skips 3 and gives
				// "userName", and "isActive" skips 2 and gives "active". "getClass" gives "class",
				// which testExcludeAttrs removes.
				String attrName = name.substring(0 + skipChars, 1 + skipChars).toLowerCase() + name.substring(1 + skipChars);
				if (!testExcludeAttrs(type, attrName)) {
					assert methodNames.add(attrName) : attrName + " duplicado em " + getFullClazzAttribute(type);
					Object value=null;
					try{
						// A failing getter is logged at debug level and leaves value null, so the
						// attribute is omitted.
						value = method.invoke(obj);
					} catch (Exception ex){
						logger.debug("Error invoking class {} method {} ", type.getName(), method.getName(), ex);
					}
					StringBuilder attrPair = buildAttribute(attrName, value);
					if(attrPair != null){
						sb.append(comma).append(attrPair);
						comma = COMMA;
					}
				}
			}
		}
		endObjectEvaluation(obj);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Walks up the superclass chain, so an exclusion registered for a superclass also hides that
	 * attribute in subclasses. When the superclass is generic, every attribute is excluded unless
	 * its raw name contains both "com.galvarix" and "Decoder". Interfaces are checked only when
	 * there is no superclass. Every class chain ends at java.lang.Object, which hides "class".
	 */
	protected boolean testExcludeAttrs(Class type, String name) {
		// Não permite que o atributo class de um objeto chegue ao resultado do JSON.
		if (type.getName().equals("java.lang.Object") && name.equals("class")) {
			return true;
		}
		
		ArrayList<String> excAttrs = getExcludeAttrs(type.getName());
		if (excAttrs!=null && excAttrs.contains(name)) {
			return true;
		} else {
			Type superClassType = type.getGenericSuperclass();
			if (superClassType instanceof ParameterizedType) {
				Class real = type.getSuperclass();
				if (!StringUtils.contains(real.getName(), "com.galvarix")
						|| !StringUtils.contains(real.getName(), "Decoder")) {
					return true;
				}
				superClassType = real;
			}
			
			if (superClassType!=null) {
				return testExcludeAttrs((Class) superClassType, name);
			} else {
				for (Type intf : type.getGenericInterfaces()) {
					if (testExcludeAttrs((Class) intf, name)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	

	/*** Métodos para tratar de evitar looping infinito ******************************************/
	
	protected boolean startObjectEvaluation(Object obj) {
		// With circular references allowed, neither the cycle check nor the depth cap runs, and
		// references stays empty.
		if (allowCircularRef) {
			return false;
		}
		// With the default of 5, a sixth container nested inside five open ones returns true and
		// is omitted.
		if ((references.size() >= maxLevels) && (maxLevels>-1)) {
			return true;
		}
		// add fails when the object is already an open ancestor, which marks a cycle.
		return !references.add(obj);
	}
	
	private StringBuilder getClazzAttribute(Class type)
	{
		return buildAttribute("clazz", type.getSimpleName());
	}

	private StringBuilder getFullClazzAttribute(Class type)
	{
		return buildAttribute("fullClazz", type.getName());
	}
	
	/**
	 * Removing on exit lets siblings that share one object each serialize it; only ancestors block
	 * it.
	 */
	private void endObjectEvaluation(Object value) {
		boolean exist = references.remove(value);
		assert exist || allowCircularRef : "Não pode sair do object: " + value + " se não entrou !";
	}

}
