/*
 * Serializable value object with getters and setters for ten fields: a title-view flag, a
 * received-title flag, the title and url, an object name and class name, and alert and confirm
 * flags each paired with a title. Four constructors fill different subsets, and any field a
 * constructor leaves out keeps the Java default of false or null until a setter changes it. Being
 * Serializable, an instance can be carried as an Intent or Bundle extra.
 */
package com.jalvera.lib.common.data;

import java.io.Serializable;

public class BaseWebViewData implements Serializable
{

   /**
    * The only field with an explicit default; just the ten-argument constructor and
    * setHideTitleView change it, so the other three constructors always leave it false.
    */
   private boolean isHideTitleView = false;
   private boolean isReceivedTitle;
   private String title;
   private String url;
   private String objectName;
   private String objectClassName;
   private boolean hasJsAlert;
   private String jsAlertTitle;
   private boolean hasJsConfirm;
   private String jsConfirmTitle;

   /**
    * Smallest form: the object name, class name and both dialog flags and titles stay null or
    * false.
    */
   public BaseWebViewData(boolean isReceivedTitle, String title, String url)
   {
      this.isReceivedTitle = isReceivedTitle;
      this.title = title;
      this.url = url;
   }

   /**
    * Fills every field except isHideTitleView, which keeps its false default.
    */
   public BaseWebViewData(boolean isReceivedTitle, String title, String url, String objectName,
      String objectClassName, boolean hasJsAlert, String jsAlertTitle, boolean hasJsConfirm,
      String jsConfirmTitle)
   {
      this.isReceivedTitle = isReceivedTitle;
      this.title = title;
      this.url = url;
      this.objectName = objectName;
      this.objectClassName = objectClassName;
      this.hasJsAlert = hasJsAlert;
      this.jsAlertTitle = jsAlertTitle;
      this.hasJsConfirm = hasJsConfirm;
      this.jsConfirmTitle = jsConfirmTitle;
   }

   /**
    * Same as the nine-argument form without the object name and class name, which stay null.
    */
   public BaseWebViewData(boolean isReceivedTitle, String title, String url, boolean hasJsAlert,
      String jsAlertTitle, boolean hasJsConfirm,
      String jsConfirmTitle)
   {
      this.isReceivedTitle = isReceivedTitle;
      this.title = title;
      this.url = url;
      this.hasJsAlert = hasJsAlert;
      this.jsAlertTitle = jsAlertTitle;
      this.hasJsConfirm = hasJsConfirm;
      this.jsConfirmTitle = jsConfirmTitle;
   }
   
   /**
    * The only constructor that takes every field; the isHide argument is stored in
    * isHideTitleView.
    */
   public BaseWebViewData( boolean isHide,  boolean isReceivedTitle, String title, String url, String objectName,
      String objectClassName, boolean hasJsAlert, String jsAlertTitle, boolean hasJsConfirm,
      String jsConfirmTitle)
   {
      isHideTitleView = isHide;
      this.isReceivedTitle = isReceivedTitle;
      this.title = title;
      this.url = url;
      this.objectName = objectName;
      this.objectClassName = objectClassName;
      this.hasJsAlert = hasJsAlert;
      this.jsAlertTitle = jsAlertTitle;
      this.hasJsConfirm = hasJsConfirm;
      this.jsConfirmTitle = jsConfirmTitle;
   }
   public String getJsAlertTitle()
   {
      return jsAlertTitle;
   }

   public String getJsConfirmTitle()
   {
      return jsConfirmTitle;
   }

   public String getObjectClassName()
   {
      return objectClassName;
   }

   public String getObjectName()
   {
      return objectName;
   }

   public String getTitle()
   {
      return title;
   }

   public String getUrl()
   {
      return url;
   }

   public boolean isHasJsAlert()
   {
      return hasJsAlert;
   }

   public boolean isHasJsConfirm()
   {
      return hasJsConfirm;
   }

   public boolean isHideTitleView()
   {
      return isHideTitleView;
   }

   public boolean isReceivedTitle()
   {
      return isReceivedTitle;
   }

   public void setHasJsAlert(boolean hasJsAlert)
   {
      this.hasJsAlert = hasJsAlert;
   }

   public void setHasJsConfirm(boolean hasJsConfirm)
   {
      this.hasJsConfirm = hasJsConfirm;
   }

   public void setHideTitleView(boolean isHideTitleView)
   {
      this.isHideTitleView = isHideTitleView;
   }

   public void setJsAlertTitle(String jsAlertTitle)
   {
      this.jsAlertTitle = jsAlertTitle;
   }

   public void setJsConfirmTitle(String jsConfirmTitle)
   {
      this.jsConfirmTitle = jsConfirmTitle;
   }

   public void setObjectClassName(String objectClassName)
   {
      this.objectClassName = objectClassName;
   }

   public void setObjectName(String objectName)
   {
      this.objectName = objectName;
   }

   public void setReceivedTitle(boolean isReceivedTitle)
   {
      this.isReceivedTitle = isReceivedTitle;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public void setUrl(String url)
   {
      this.url = url;
   }

}
