/*
 * Supplies one multipart body part; build yields the ContentBody that RestRequestCreator adds
 * under the part's id.
 */
package com.galvarix.commons.rest;

import org.apache.http.entity.mime.content.ContentBody;

public interface ContentPart {
    public ContentBody build();
}
