/*
 * Reads an XML proxy configuration and registers one QueryProxy per proxy element in the shared
 * QueryProxySupplier. The load method parses and validates the stream against the packaged DTD and
 * hands the DOM to parseDOMTree, which passes each proxy element to proxyHandle. For each proxy
 * element, proxyHandle starts from the QueryProxy defaults and overrides them with child elements.
 * It range-checks each value as read, runs validateParams, and only then builds the proxy and
 * stores it under its id attribute. A failure stops loading at that element, but proxies
 * registered earlier from the same stream stay in the supplier.
 */
package com.galvarix.commons.sql.proxy;

import com.galvarix.commons.exception.ParserException;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryProxyLoader {

    public void load(InputStream stream) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        factory.setIgnoringElementContentWhitespace(true);
        factory.setIgnoringComments(true);
        // Entity references are left unexpanded and external general entities are turned off, so
        // the parse does not pull in outside content through entities.
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // With validation on, the document is checked against the DTD its DOCTYPE names.
        factory.setValidating(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The DTD named by the file's DOCTYPE is resolved next to the one shipped in this package.
        Document document = builder.parse(stream, QueryProxyLoader.class.getResource("proxies.dtd").toString());
        parseDOMTree(document);
    }

    /**
     * Returns null both when the node has no attribute map and when the named attribute is absent;
     * callers decide whether that is an error.
     */
    private String getAttributeValue(NamedNodeMap attributes, String attributeName) throws Exception {

        if (attributes != null && attributes.getNamedItem(attributeName) != null) {
            return attributes.getNamedItem(attributeName).getNodeValue();
        }

        return null;

    }

    /**
     * Only the first text child is used, parsed as a decimal int. A non-numeric text throws
     * NumberFormatException, which proxyHandle wraps as a ParserException pointing at that
     * element. An element with no text child throws ParserException directly.
     */
    private int getNodeValue(Node node) throws Exception {
        NodeList childrens = node.getChildNodes();

        for (int i = 0; i < childrens.getLength(); i++) {
            Node current = childrens.item(i);

            if (current.getNodeType() == Node.TEXT_NODE) {
                return Integer.parseInt(current.getNodeValue());
            }
        }

        throw new ParserException("Node is empty. Node: " + node.getNodeName(), node);
    }

    private void parseDOMTree(Document document) throws Exception {
        // Only the first proxies element is read. Only its direct children named proxy are
        // handled, in document order.
        NodeList containerElement = document.getElementsByTagName("proxies");

        NodeList childrens = containerElement.item(0).getChildNodes();

        for (int i = 0; i < childrens.getLength(); i++) {
            Node current = childrens.item(i);

            if (current.getNodeName().equals("proxy")) {
                proxyHandle(current);
            }
        }

    }

    /**
     * Matching on child names is case-insensitive because of the toLowerCase call, so CacheLength
     * and cachelength both set cacheLength. Text nodes and unknown elements match no branch and
     * are skipped. A setting that appears twice keeps the later value.
     */
    private void proxyHandle(Node item) throws Exception {

        /* Obtendo id */
        String id = getAttributeValue(item.getAttributes(), "id");
        if (id == null) {
            throw new ParserException("Atributo id Ã© obrigatÃ³rio para a instÃ¢ncia de proxy.", item);
        }

        /* Inicializando parameters */
        CacheAnalyser analyser = null;
        int cacheLength = QueryProxy.DEFAULT_CACHE_LENGTH;
        long maxTimeInCache = QueryProxy.DEFAULT_MAX_TIME_IN_CACHE;
        long minExecutionTimeForCaching = QueryProxy.DEFAULT_MIN_EXECUTION_TIME_FOR_CACHING;
        long maxWaitTimeForRead = QueryProxy.DEFAULT_MAX_WAIT_TIME_FOR_READ;
        int logLengthyRequests = QueryProxy.DEFAULT_LOG_LENGTHY_REQUEST_TIME;
        int threadPoolSize = QueryProxy.DEFAULT_THREAD_POOL_SIZE;

        NodeList childrens = item.getChildNodes();

        Node current = null;

        // current is declared outside the loop so the catch below can report which element was
        // being read when a non-parser exception occurred.
        try {
            for (int i = 0; i < childrens.getLength(); i++) {
                current = childrens.item(i);

                String nn = current.getNodeName().toLowerCase();

                if ("cachelength".equals(nn)) {
                    cacheLength = getNodeValue(current);
                    // Each limit is checked as soon as the value is read. For example, cachelength
                    // 0 or threadpoolsize 1 is rejected here. Elsewhere, -1 is accepted for
                    // maxtimeincache, maxwaittimeforread and loglengthyrequests.
                    if (cacheLength < 1) {
                        throw new ParserException("Valor do parÃ¢metro cachelength deve ser maior que 0 (zero).", current);
                    }
                }

                if ("minexecutiontimeforcaching".equals(nn)) {
                    minExecutionTimeForCaching = getNodeValue(current);
                    if (minExecutionTimeForCaching < 0) {
                        throw new ParserException("Valor do parÃ¢metro minExecutionTimeForCaching deve ser maior do que ou igual a 0 (zero).", current);
                    }
                }

                if ("maxtimeincache".equals(nn)) {
                    maxTimeInCache = getNodeValue(current);
                    if (maxTimeInCache < -1) {
                        throw new ParserException("Valor do parÃ¢metro maxTimeInCache deve ser maior ou igual a -1. Obs.: o valor -1 um indica que que o parÃ¢metro deve ser ignorado pelo objeto Proxy.", current);
                    }
                }

                if ("maxwaittimeforread".equals(nn)) {
                    maxWaitTimeForRead = getNodeValue(current);
                    if (maxWaitTimeForRead < -1) {
                        throw new ParserException("Valor do parÃ¢metro maxWaitTimeForRead deve ser maior ou igual a -1. Obs.: o valor -1 um indica que que o parÃ¢metro deve ser ignorado pelo objeto Proxy.", current);
                    }
                }

                if ("loglengthyrequests".equals(nn)) {
                    logLengthyRequests = getNodeValue(current);
                    if (logLengthyRequests < -1) {
                        throw new ParserException("Valor do parÃ¢metro logLengthyRequests deve ser maior ou igual a -1. Obs.: o valor -1 um indica que que o parÃ¢metro deve ser ignorado pelo objeto Proxy.", current);
                    }
                }

                if ("threadpoolsize".equals(nn)) {
                    threadPoolSize = getNodeValue(current);
                    if (threadPoolSize < 2) {
                        throw new ParserException("Valor do parÃ¢metro threadPoolSize deve ser maior ou igual a 2. O padrÃ£o sugerido Ã© de 10 threads por objeto Proxy.", current);
                    }
                }

                if ("cacheanalyser".equals(nn)) {
                    // The parsed number selects the analyser type. An unsupported type throws a
                    // plain Exception, which is wrapped below with this element as the location.
                    analyser = getAnalyser((byte) getNodeValue(current));
                }
            }
        } catch (ParserException e) {
            // ParserExceptions already carry their node and pass through unchanged. Any other
            // exception is wrapped with the element being read.
            throw e;
        } catch (Exception e) {
            throw new ParserException(e.getMessage(), current);
        }

        /* Valida parametros */
        try {
            // analyser stays null unless a cacheanalyser element was present, so that element is
            // in effect required and its absence fails here, reported against the proxy element.
            validateParams(cacheLength, minExecutionTimeForCaching, maxTimeInCache, threadPoolSize, analyser);
        } catch (ParserException e) {
            throw e;
        } catch (Exception e) {
            throw new ParserException(e.getMessage(), item);
        }

        /* Cria o proxy */
        QueryProxySupplier.getInstance().putProxy(id,
                new QueryProxy(cacheLength, maxTimeInCache, minExecutionTimeForCaching, analyser,
                        null, threadPoolSize, maxWaitTimeForRead, logLengthyRequests));

    }

    /**
     * Maps the three CacheAnalyser type constants to fresh analyser instances, so each proxy gets
     * its own analyser object. Any other value throws.
     */
    private CacheAnalyser getAnalyser(int type) throws Exception {
        switch (type) {
            case CacheAnalyser.CACHE_ANALYSER_MIN_EXECUTION:
                return new MinorExecutionTimeAnalyser();
            case CacheAnalyser.CACHE_ANALYSER_LESS_REQUESTED:
                return new LessRequestedAnalyser();
            case CacheAnalyser.CACHE_ANALYSER_OLDEST_REQUEST:
                return new OldestRequestedAnalyser();
        }

        throw new Exception("Analyser type not supported. Type: " + type);
    }

    /**
     * Each check compares against a specific marker value and throws a plain Exception naming the
     * parameter. proxyHandle converts it into a ParserException located at the proxy element.
     */
    private void validateParams(int cacheLength, long minExecutionTimeForCaching, long maxTimeInCache, int threadPoolSize, CacheAnalyser analyser) throws Exception {

        if (cacheLength == -1) {
            throw new Exception("ParÃ¢metro cacheLength Ã© obrigatÃ³rio.");
        }

        if (minExecutionTimeForCaching == -1) {
            throw new Exception("ParÃ¢metro minExecutionTimeForCaching Ã© obrigatÃ³rio.");
        }

        if (maxTimeInCache == -2) {
            throw new Exception("ParÃ¢metro maxTimeInCache Ã© obrigatÃ³rio.");
        }

        if (threadPoolSize == -1) {
            throw new Exception("ParÃ¢metro threadPoolSize Ã© obrigatÃ³rio.");
        }

        if (analyser == null) {
            throw new Exception("ParÃ¢metro cacheAnalyser Ã© obrigatÃ³rio.");
        }

    }
}
