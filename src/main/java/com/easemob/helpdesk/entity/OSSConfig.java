package com.easemob.helpdesk.entity;

import java.io.Serializable;

/**
 * Serializable, so policy, signature and accessKeyId are written out along with the rest.
 */
public class OSSConfig implements Serializable {
	public String policy;
	public String signature;
	public String accessKeyId;
	// 前缀
	public String url;
	// bucket
	public String bucketName;
}
