// Plain stand-in for the host application: not the host's own code.
package com.st.microxplorer.mxsystem;

/**
 * Names of the property-change events fired through MxSystem; each value is its own name.
 */
public interface MxSystemChangeEvents {

  String EventMxSystemStartNewProject = "EventMxSystemStartNewProject";
  String EventMxSystemStartLoadProject = "EventMxSystemStartLoadProject";
  String EventMxSystemLoadProjectFail = "EventMxSystemLoadProjectFail";
  String EventMxSystemChangeProject = "EventMxSystemChangeProject";
  String EventMxSystemCloseProject = "EventMxSystemCloseProject";
  String EventMxSystemImportProject = "EventMxSystemImportProject";
  String EventMcuDisableAllPeripherals = "EventMcuDisableAllPeripherals";
  String EventMcuChangeMode = "EventMcuChangeMode";
  String EventMcuChangePin = "EventMcuChangePin";
  String EventMcuSetPinTag = "EventMcuSetPinTag";
  String EventMcuSetPinLabel = "EventMcuSetPinLabel";
  String EventMcuRestorePinOut = "EventMcuRestorePinOut";
  String EventMcuContextChange = "EventMcuContextChange";
  String EventMcuLockPin = "EventMcuLockPin";
  String EventMcuStackPin = "EventMcuStackPin";
  String EventMcuChangeKeepUser = "EventMcuChangeKeepUser";
  String EventMcuVariantChanged = "EventMcuVariantChanged";
}
