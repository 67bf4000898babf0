/*
 * Status texts stored in a job instance's sendStatus, which the uploader compares with equals, so
 * the exact wording matters.
 */
package com.lansaria.clearthreadjob.instanceuploader;

public class JobTransmitStatus
{
  //----------------------------------------------------------------------------------------------
  public static final String SUCCESSFULLY_SENT     = "Successfully Sent";
  /**
   * Set when an incomplete send has no documents left to upload.
   */
  public static final String SUCCESSFULLY_UPDATED  = "Successfully Updated";
  public static final String IN_QUEUE              = "In Queue";
  public static final String PROCESSING            = "Processing";
  public static final String UNKNOWN               = "Unknown";
  public static final String BLANK                 = "";
  public static final String ERROR                 = "Error";
  //----------------------------------------------------------------------------------------------
}
