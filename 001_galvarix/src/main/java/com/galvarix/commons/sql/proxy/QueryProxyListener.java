package com.galvarix.commons.sql.proxy;

import java.util.Date;

/**
 * Representa um listener de QueryProxy. Caso utilize um proxy para executar as
 * queries e deseje monitorar suas requisições, libere seu listener, chamando o
 * método <tt>QueryProxy.addProxyListener()</tt> passando como argumento o objeto
 * <tt>QueryProxyListener</tt>. Eventos para cada ação ocorrida no proxy serão
 * gerados durante o seguimento da operação.
 *
 */
public interface QueryProxyListener {

    final static byte PROXY_EVENT_SUBMIT_QUERY = 0;
    final static byte PROXY_EVENT_GET_RESULT = 1;
    final static byte PROXY_EVENT_REMOVE_FROM_CACHE = 2;

    final static byte PROXY_EVENT_QUERY_START = 3;
    final static byte PROXY_EVENT_QUERY_END = 4;

    /**
     * Evento lançado imediatamente após um objeto Query ser submetido ao proxy.
     *
     * @param proxyId Id do proxy.
     * @param requestId Id da request.
     * @param SQL SQL submetido.
     * @param metadata Metadada sobre a query.
     */
    public void onSubmitQuery(int proxyId, int requestId, String SQL, Metadata metadata);

    /**
     * Evento lançado após o proxy obter o resultado da query.
     *
     * @param proxyId Id do proxy.
     * @param requestId Id da request.
     * @param SQL SQL relacionado a request.
     * @param metadata Metadada sobre a query.
     */
    public void onGetResult(int proxyId, int requestId, String SQL, Metadata metadata);

    /**
     * Evento lançado quando uma request é removida do cache.
     *
     * @param proxyId Id do proxy.
     * @param requestId Id da request.
     * @param SQL SQL Submetido.
     * @param metadata Metadada sobre a query.
     */
    public void onRemoveFromCache(int proxyId, int requestId, String SQL, Metadata metadata);

    /**
     * Evento chamado por uma worker logo no início da execução da query.
     * @param SQL SQL que irá ser cachead.
     * @param date Data e hora de início.
     */
    public void onQueryStarts(String SQL, Date date);

    /**
     * Evento chamado por uma worker logo após a obtenção do ResultSet com os
     * dados solicitados e armazenamento do mesmo no cache de resultados.
     * @param SQL
     * @param date
     */
    public void onQueryEnds(String SQL, Date date);

}
