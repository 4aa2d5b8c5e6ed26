/*
 * Checks MessageTranslate. formatParameters turns a Date parameter into day/month-name/year text
 * for the locale and leaves other values alone. getFormattedMessage then fills a named template
 * for a language from the parameters and translations, escaping text for HTML and form-encoding
 * the value placed in a URL. A parameter with the same name as a translation takes its place.
 */
package com.galvarix.commons.translate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class MessageTranslateTest {

    @Test
    void fillsTemplatesFromParametersAndTranslations() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", "Ana & <Bo>");
        // Calendar months count from 0, so month 2 is March.
        params.put("when", new GregorianCalendar(2020, 2, 5).getTime());
        params.put("count", 3);
        MessageTranslate.formatParameters(params, Locale.US);
        assertEquals("05/Mar/2020", params.get("when"));
        assertEquals(3, params.get("count"));

        // The parameter is escaped for HTML in the text, with spaces as '+' and reserved
        // characters percent-encoded in the URL. The translated greeting's own angle brackets and
        // accent come out as entities.
        assertEquals("<p>Ol&aacute; &lt;b&gt;, Ana &amp; &lt;Bo&gt;! Ol&aacute; &lt;b&gt;</p>"
                + "<a href=\"https://localhost/u?n=Ana+%26+%3CBo%3E\">_missing</a> 05/Mar/2020",
                new MessageTranslate("welcome").getFormattedMessage("pt", params));

        params.put("hello", "Hi");
        // The parameter "hello" replaces the translated greeting.
        assertTrue(new MessageTranslate("welcome").getFormattedMessage("pt", params).startsWith("<p>Hi, Ana"));

        // The second argument selects a different template set.
        MessageTranslate notification = new MessageTranslate("updatedData", "/email");
        assertEquals("Data updated: Sales", notification.getFormattedMessage("en", new HashMap<>(java.util.Map.of("datamart", "Sales"))));
    }
}
