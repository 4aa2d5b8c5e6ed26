package com.galvarix.commons.translate;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Classe responsável por substituir o conteúdo de uma mensagem de acordo com a tradução Idioma que tem a abreviação
 * "lang".
 */
public class MessageTranslate
{
    /**
     * Logger
     */
    static final Logger LOGGER = LogManager.getLogger(MessageTranslate.class.getName());

    /**
     * Identificador de inicio de palavras que serão substituídas no arquivo de mensagem
     */
    protected final static String FLAG_START = "${";
    /**
     * Identificador de fim de palavras que serão substituídas no arquivo de mensagem
     */
    protected final static String FLAG_END = "}";
    /**
     * FLAG_START e FLAG_END preparados para uso no replaceAll
     */
    protected final static String REPLACE_FLAG_START = "\\$\\{";
    protected final static String REPLACE_FLAG_END = "\\}";
    /**
     * Identificador de início de parâmetros que serão codificados.
     */
    protected final static String ENCODE_FLAG = "%";
    /**
     * Identificador de que a codificação a ser aplicada deve ser URLEncoding. As palavras são encodadas pela classe
     * java.net.URLEncoder.encode(palavra). Ex.: ${%URL:paramName}
     */
    protected final static String URL_ENCODE_FLAG = ENCODE_FLAG + "URL:";

    /**
     * Key da mensagem a ser traduzida, usada para localizar os arquivos de template e de tradução
     */
    private String messageKey;

    /**
     * Path interno do jar onde os arquivos estão localizados
     */
    private String path;

    public MessageTranslate(String notificationKey, String mediaPath)
    {
        this.messageKey = notificationKey;
        this.path = "/notifications/templates/" + notificationKey + mediaPath;
    }

    public MessageTranslate(String messageKey)
    {
        this.messageKey = messageKey;
        this.path = "/messages/" + messageKey;
    }

    /**
     * Método que retorna a MessageTranslate traduzida de acordo com o parâmetro "lang"
     *
     * @param lang abreviação do idioma
     * @return mensagem traduzida
     * @throws Exception em caso de erro na leitura do arquivo de mensagem
     */
    public String getFormattedMessage(String lang, HashMap parameters) throws Exception
    {
        String       message   = "";

        try (InputStream htmlStream = this.getClass().getResourceAsStream(this.path + "/" + messageKey + ".html");
                InputStreamReader htmlReader = new InputStreamReader(htmlStream);
                BufferedReader reader = new BufferedReader(htmlReader))
        {
            Properties translate;
            try (InputStream propsStream = this.getClass().getResourceAsStream(this.path + "/" + lang + "/"
                    + messageKey + ".properties"))
            {
                translate = new Properties();
                translate.load(propsStream);
            }

            for (String data = reader.readLine(); data != null; data = reader.readLine())
            {
                int index = data.indexOf(FLAG_START);
                while (index != -1)
                {
                    int    endIndex = data.indexOf(FLAG_END, index);
                    String key      = data.substring(index + FLAG_START.length(), endIndex);
                    String value;
                    try
                    {
                        if (parameters.containsKey(key))
                            value = "" + parameters.get(key);
                        else if (translate.containsKey(key))
                            value = translate.getProperty(key);
                        else if (key.startsWith(ENCODE_FLAG) && key.startsWith(URL_ENCODE_FLAG) && parameters.containsKey(key.substring(URL_ENCODE_FLAG.length())))
                        {
                            value = "" + parameters.get(key.substring(URL_ENCODE_FLAG.length()));
                            value = URLEncoder.encode(value, "UTF-8");
                        }
                        else
                            throw new MessageTranslateException(key);
                    }
                    catch (MessageTranslateException ex)
                    {
                        LOGGER.error("Error on MessageTranslate.", ex);
                        value = "_" + key;
                    }

                    String replace = REPLACE_FLAG_START + key + REPLACE_FLAG_END;
                    data = data.replaceAll(replace, Matcher.quoteReplacement(StringEscapeUtils.escapeHtml4(value)));

                    index = data.indexOf(FLAG_START, index);
                }

                message += data;
            }
        }
        
        return message;
    }

    /**
     * Formata Objetos de data em strings utilizando a máscara "dd/MMM/yyyy"
     *
     * @param parameters
     */
    public static void formatParameters(Map<String, Object> parameters, Locale locale)
    {
        if (parameters != null)
        {
            SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy", locale);
            for (String key : parameters.keySet())
            {
                Object parameter = parameters.get(key);
                if (parameter instanceof Date)
                    parameters.put(key, df.format((Date) parameter));
            }
        }
    }

    public String getPath()
    {
        return this.path;
    }
}
