package com.ftdichip.ftd2xx;
// PLACEHOLDER
public class Port { public void setBaudRate(int b) throws FTD2xxException { } public void setDataCharacteristics(DataBits d, StopBits s, Parity p) throws FTD2xxException { }
public void setFlowControl(FlowControl f) throws FTD2xxException { } public void setRTS(boolean b) throws FTD2xxException { } public void setDTR(boolean b) throws FTD2xxException { } }
