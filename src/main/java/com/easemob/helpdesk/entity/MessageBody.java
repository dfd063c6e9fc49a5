/*
 * Abstract payload base; subclasses must implement Parcelable's methods, since none are defined
 * here.
 */
package com.easemob.helpdesk.entity;

import android.os.Parcelable;

import java.io.Serializable;

public abstract class MessageBody implements Parcelable, Serializable {

}
