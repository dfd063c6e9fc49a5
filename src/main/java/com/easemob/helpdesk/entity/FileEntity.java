/*
 * Describes one file by name, content type, local path, length and remote URL.
 */
package com.easemob.helpdesk.entity;

public class FileEntity {
    public String name;
    // content type
    public String type;
    public String localPath;
    public long contentLength;
    public String remoteUrl;
}
