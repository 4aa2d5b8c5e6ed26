/*
 * Tests JSONBuilder, which turns Java objects into Gson JSON through their getters, and JSONUtil,
 * which reads and writes values along dotted paths. Bean covers the property kinds that
 * JSONBuilder handles: a quoted string, a nested bean, password-like names, a date, a list, an
 * array, a char and a map holding a null. The builder's options are tried one by one: password
 * masking, the level limit, class-name export, custom properties and exclusions.
 */
package com.galvarix.commons.http;

import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.http.JSONBuilder.ExportClassName;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONTest {

    /**
     * Properties come from the public getters. Only name and child are backed by fields, and the
     * other values are computed on each call.
     */
    public static class Bean {
        private final String name;
        private final Bean child;

        Bean(String name, Bean child) { this.name = name; this.child = child; }
        public String getName() { return name; }
        public Bean getChild() { return child; }
        /**
         * Written as JSONBuilder.FAKE_STRING while masking is on, and as the real value once it is
         * off.
         */
        public String getPassword() { return "secret"; }
        /**
         * An is-getter becomes the property passwordSet. Its boolean stays a boolean and is not
         * masked.
         */
        public boolean isPasswordSet() { return true; }
        /**
         * A Date is written as its millisecond number.
         */
        public Date getBorn() { return new Date(86400000L); }
        public List<Object> getTags() { return List.of("a", 2); }
        public String[] getCodes() { return new String[] {"x", "y"}; }
        /**
         * Excluded in the first build. Once the exclusion is gone, '\0' is written as an empty
         * string.
         */
        public char getInitial() { return '\0'; }
        public Map<String, Object> getProps() {
            Map<String, Object> m = new LinkedHashMap<>();
            // The map key is masked as well, so masking goes by key name inside maps too.
            m.put("dbPassword", "pw");
            // Entries with null values are left out of the JSON.
            m.put("empty", null);
            m.put("on", true);
            return m;
        }
    }

    @Test
    void buildsObjectsAsJson() throws Exception {
        Bean bean = new Bean("Ana \"A\"", new Bean("Bo", null));
        JSONBuilder b = new JSONBuilder(bean);
        // Custom properties go to the top object only, as the child.extra check shows.
        b.addCustomProperty("extra", 5);
        // Exclusions are keyed by the class's full name and the property name.
        b.addExcludeAttr(Bean.class.getName(), "initial");
        JsonElement j = b.toObject();
        assertEquals("Bean", JSONUtil.getString(j, "clazz"));
        assertEquals(Bean.class.getName(), JSONUtil.getString(j, "fullClazz"));
        assertEquals("Ana \"A\"", JSONUtil.getString(j, "name"));
        assertEquals(JSONBuilder.FAKE_STRING, JSONUtil.getString(j, "password"));
        assertEquals(JSONBuilder.FAKE_STRING, JSONUtil.getString(j, "props.dbPassword"));
        assertTrue(JSONUtil.getBoolean(j, "passwordSet"));
        assertTrue(JSONUtil.getBoolean(j, "props.on"));
        assertFalse(j.getAsJsonObject().get("props").getAsJsonObject().has("empty"));
        assertEquals(86400000L, JSONUtil.getLong(j, "born"));
        assertEquals("a", JSONUtil.getString(j, "tags.0"));
        assertEquals(2, JSONUtil.getInt(j, "tags.1"));
        assertEquals("y", JSONUtil.getString(j, "codes.1"));
        assertEquals(5, JSONUtil.getInt(j, "extra"));
        assertFalse(j.getAsJsonObject().has("initial"));
        // getClass() does not show up as a "class" property.
        assertFalse(j.getAsJsonObject().has("class"));
        assertEquals("Bo", JSONUtil.getString(j, "child.name"));
        assertNull(JSONUtil.getString(j, "child.extra"), "custom properties go to the top object only");
        // The inner Bean's child is null, so no "child" key is written for it.
        assertFalse(j.getAsJsonObject().get("child").getAsJsonObject().has("child"));

        b = new JSONBuilder(bean);
        b.setmaskPasswords(false);
        // With 2 levels the child bean is written, but the child's list is not, while the top's
        // list is.
        b.setMaxLevels(2);
        b.setExportClassName(ExportClassName.NONE);
        JsonObject o = b.toObject().getAsJsonObject();
        assertEquals("secret", JSONUtil.getString(o, "password"));
        assertEquals("", JSONUtil.getString(o, "initial"));
        assertFalse(o.has("clazz") || o.has("fullClazz"));
        assertEquals("Bo", JSONUtil.getString(o, "child.name"));
        assertTrue(o.has("tags"));
        assertFalse(o.get("child").getAsJsonObject().has("tags"), "level limit");

        b.setExportClassName(ExportClassName.ONLY_CLASS_NAME);
        o = b.toObject().getAsJsonObject();
        assertTrue(o.has("clazz") && !o.has("fullClazz"));
        b.setExportClassName(ExportClassName.CLASS_FULL_NAME);
        o = b.toObject().getAsJsonObject();
        assertTrue(!o.has("clazz") && o.has("fullClazz"));

        // A builder with no object writes "null".
        assertEquals("null", new JSONBuilder().toString());
        // Primitive int arrays become JSON arrays.
        assertEquals("{\"k\":[1,2]}", new JSONBuilder(Map.of("k", new int[] {1, 2})).toString());
        // 0 and 101 are rejected, while 2 and 30 are accepted elsewhere.
        assertThrows(JsonMaxLevelsExceededException.class, () -> new JSONBuilder().setMaxLevels(0));
        assertThrows(JsonMaxLevelsExceededException.class, () -> new JSONBuilder().setMaxLevels(101));
    }

    @Test
    void readsAndSetsDottedPaths() throws Exception {
        JsonObject j = JSONUtil.createObject();
        // set creates each missing object along the path.
        JSONUtil.set(j, "import.type", "full");
        JSONUtil.set(j, "import.datamart.id", 12);
        JSONUtil.set(j, "import.datamart.on", true);
        JsonArray arr = new JsonArray();
        arr.add("2020-03-05");
        JSONUtil.set(j, "import.dates", arr);
        // Keys keep their insertion order in the output.
        assertEquals("{\"import\":{\"type\":\"full\",\"datamart\":{\"id\":12,\"on\":true},\"dates\":[\"2020-03-05\"]}}", j.toString());
        JsonObject top = JSONUtil.createObject();
        JSONUtil.set(top, "name", "top");
        assertEquals("{\"name\":\"top\"}", top.toString());

        assertEquals("full", JSONUtil.getString(j, "import.type"));
        assertEquals(12, JSONUtil.getInt(j, "import.datamart.id"));
        assertEquals(12L, JSONUtil.getLong(j, "import.datamart.id"));
        assertEquals(12.0, JSONUtil.getDouble(j, "import.datamart.id"));
        assertTrue(JSONUtil.getBoolean(j, "import.datamart.on"));
        // getDate parses the string with the given pattern. An array element is reached by its
        // index in the path.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2020-03-05"), JSONUtil.getDate(j, "import.dates.0", "yyyy-MM-dd"));
        // getObject gives the number as the string "12".
        assertEquals("12", JSONUtil.getObject(j, "import.datamart.id"));

        // defaults for what is missing or unreadable
        assertEquals("d", JSONUtil.getString(j, "import.nothing", "d"));
        assertEquals("d", JSONUtil.getObject(j, "nothing.at.all", "d"));
        // Text that does not parse as a number gives the default. A missing path does the same for
        // numbers, dates and booleans.
        assertEquals(-1, JSONUtil.getInt(j, "import.type", -1));
        assertEquals(-1L, JSONUtil.getLong(j, "import.nothing", -1L));
        assertEquals(0.5, JSONUtil.getDouble(j, "import.type", 0.5));
        assertEquals(0.5, JSONUtil.getDouble(j, "import.nothing", 0.5));
        assertEquals(new Date(0), JSONUtil.getDate(j, "import.type", "yyyy-MM-dd", new Date(0)));
        assertEquals(new Date(0), JSONUtil.getDate(j, "import.nothing", "yyyy-MM-dd", new Date(0)));
        // A non-numeric index or an index past the end gives null.
        assertNull(JSONUtil.getString(j, "import.dates.x"));
        assertNull(JSONUtil.getString(j, "import.dates.1"));
        assertTrue(JSONUtil.getBoolean(j, "import.nothing", true));
        assertFalse(JSONUtil.getBoolean(j, "import.nothing", false));

        assertEquals(j, JSONUtil.parseJson(j.toString()));
        // parseJson accepts only an object at the top level, so an array is refused.
        assertThrows(Exception.class, () -> JSONUtil.parseJson("[1]"));
    }
}
