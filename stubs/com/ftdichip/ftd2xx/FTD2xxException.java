package com.ftdichip.ftd2xx;
// PLACEHOLDER
public class FTD2xxException extends Exception { }
