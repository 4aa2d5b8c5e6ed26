/*
 * Wraps a file as a multipart body part, and uses the generic binary content type when none is
 * given. All four constructors funnel into the one taking a File and a ContentType.
 */
package com.galvarix.commons.rest;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public class FilePart implements ContentPart{
    private static final ContentType DEFAULT_CONTENT_TYPE = ContentType.DEFAULT_BINARY;
    
    private final File file;
    private final ContentType contentType;
    
    public FilePart(String path){
        this(path, DEFAULT_CONTENT_TYPE);
    }
    
    public FilePart(String path, ContentType contentType){
        // The path only becomes a File here; nothing checks that the file exists.
        this(new File(path), contentType);
    }
    
    public FilePart(File file){
        this(file, DEFAULT_CONTENT_TYPE);
    }
    
    public FilePart(File file, ContentType contentType){
        this.file = file;
        this.contentType = contentType;
    }
    
    @Override
    public ContentBody build() {
        // A new FileBody is made on each call, so one FilePart can be built into several requests.
        return new FileBody(file, contentType);
    }

}
