/*
 * Drives an FTDI USB-serial device through a line-based text protocol: a request is a command
 * line, optionally followed by a data block and its CRC32, and the device answers with lines
 * ending in "OK" or with a line starting "Error: ". The constructor picks the first device listed,
 * and commandGeneral is the hub most public methods call: it opens the port, resynchronises with
 * flushFIFOs, sends, reads replies through usbdReadline, checks the reply checksum and closes the
 * port again. Reads share partialReadBuffer, which keeps characters received since the last
 * carriage return across calls. Higher-level methods build payloads such as the test schedule or
 * hex firmware chunks, and the status getters parse the getstatus reply into keyed sets and rank
 * them into one overall Status.
 */
package usbd;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.FlowControl;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.Service;
import com.ftdichip.ftd2xx.StopBits;

import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;
import data.TovaEvent;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.CRC32;

import util.I18N;

public class USBD {
	/**
	 * Device account kinds; the device reports one as a lower-case word that getUserType matches
	 * against toLC.
	 */
	public enum UserType {
	    CLINICAL, SCREENING, RESEARCH, SCHOOL;
	    public String toLC() {
	      String ret = toString().toLowerCase();
	      return ret;
	    }
	  }
	/**
	 * Screen patterns the device can show; screen() sends screenString as the data line.
	 */
	public enum ScreenTypes {
		BLANK_SCREEN_TYPE("blank"),
		SOLID_SCREEN_TYPE("solid"),
		TEST_0x55_SCREEN_TYPE("0x55"),
		TEST_0xAA_SCREEN_TYPE("0xAA"),
		TVF_SCREEN_TYPE("tvf"),
		TVT_SCREEN_TYPE("tvt"),
		TVN_SCREEN_TYPE("tvn"),
		ONE_SCREEN_TYPE("one"),
		TWO_SCREEN_TYPE("two"),
		THREE_SCREEN_TYPE("three"),
		TOVA_LOGO_SCREEN_TYPE("tova");
		
		public String screenString;
		ScreenTypes(String name) {
			screenString = name;
		}
	}
	/**
	 * Overall and per-field states; the device reports them in lower case, so toLC and
	 * valueOf(upper case) convert between the two forms.
	 */
	public enum Status {
		NONE, READY, DONE, CALIBRATING, WAITING, PROGRESS, PAUSED, ERROR, FINISHED, CREDITED;
		public String toLC() {
			return toString().toLowerCase();
		}
		/**
		 * An overload, not an override of Object.equals: it compares a device string to the
		 * lower-case name, and a null argument throws NullPointerException.
		 */
		public boolean equals(String status) {
			return status.equals(this.toLC());
		}
	}
	/**
	 * Baud rate applied to the port on every open().
	 */
	private static int speed=115200;
	private final Device device;
	/**
	 * Characters received after the last carriage return; it outlives a timed-out usbdReadline, so
	 * the next read continues the same line.
	 */
	private StringBuffer partialReadBuffer = new StringBuffer("");

	static DateFormat fmtTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	int statusCode;
	
	
	/**
	 * Native-library and class-loading errors from the FTDI wrapper are rethrown as checked
	 * Exceptions, so callers can handle a missing driver like any other failure; an empty device
	 * list throws USBDDeviceMissingException.
	 */
	public USBD() throws Exception {
		Device[] usbds;
		try {
			usbds = Service.listDevices();
		} catch (UnsatisfiedLinkError e) {
			throw new Exception(e);
		} catch (NoClassDefFoundError e) {
			throw new Exception(e);
		}
		if (usbds.length == 0)
			throw new USBDDeviceMissingException(I18N.__("No FTDI devices found."));

		// With several devices attached, only the first one listed is used.
		device = usbds[0];
		DeviceDescriptor descriptor = device.getDeviceDescriptor();
		System.out.println(I18N.__("Manufacturer: ") + descriptor.getManufacturer());
		System.out.println(I18N.__("Serial Number: ") +  descriptor.getSerialNumber());
		System.out.println(I18N.__("Product Description: ") +  descriptor.getProductDescription());
		System.out.println(I18N.__("Found FDTI device ") +  device.toString());	
	}
	
	public void usbdTransmitChar(char c) throws Exception {
		usbdTransmitString(""+c);
	}
	/**
	 * Sends one character at a time and waits, polling every 10 ms, until the transmit queue is
	 * empty before each write, so the device never receives more than one pending byte.
	 */
	public void usbdTransmitString(final String stringToSend) throws Exception {
		for(int i=0;i<stringToSend.length();++i) {
			while(device.getTransmitQueueStatus()>0) {
				Thread.sleep(10);
			}
			device.write(stringToSend.charAt(i));
		}
	}
	/**
	 * Sends a bare command without opening the port or reading a reply; the caller must have
	 * called open(). A USBDRetryableException is retried up to three times in all, and the third
	 * failure is rethrown.
	 */
	public void sendCommand(final String cmd) throws Exception {
		  int maxRetrys=3;
		  for(int curRetry=1; curRetry<=maxRetrys; curRetry++) {
			    try {
					flushFIFOs();
					usbdTransmitString(cmd+"\r\n");
					System.out.println("Sending: '" + cmd + "'");
					return;
			    } catch(USBDRetryableException e) {
			    	if(curRetry==maxRetrys) {
			    		System.err.println("More than " + curRetry + " CRC retries!");
			    		throw e;
			    	}
			    	System.out.println(I18N.__("WARNING: Got an exception while interacting with USB device, retrying: ") + e.toString());
			    }
		  }
	}
	
	
	
	/**
	 * Transfer sizes are set to 0x1000 bytes, both buffers are purged so stale bytes from an
	 * earlier session are not read as replies, and the port is set to 115200 baud, 8 data bits, 1
	 * stop bit, no parity and no flow control; the 100 ms pause lets the line settle before the
	 * first write.
	 */
	public void open() throws FTD2xxException, InterruptedException {
			this.device.open();
			this.device.setUSBParameters(0x1000,0x1000);
			this.device.purgeTransmitBuffer();
			this.device.purgeReceiveBuffer();
			final Port port = device.getPort();
			port.setBaudRate(speed);
			port.setDataCharacteristics(DataBits.DATA_BITS_8,
					StopBits.STOP_BITS_1,
					Parity.NONE);
			port.setFlowControl(FlowControl.NONE);
			port.setRTS(false);
			port.setDTR(false);
	    Thread.sleep(100);
	}
	
	public void close() throws FTD2xxException {
		this.device.close();
	}

	/**
	 * Resynchronises with the device: each of up to two rounds sends four blank lines and reads up
	 * to ten lines with a one-second timeout each, looking for an "OK" echo. On "OK" it drains
	 * further lines until one 100 ms read times out and returns; if neither round sees "OK", only
	 * the partial-line buffer is cleared.
	 */
	void flushFIFOs() throws Exception {
		int continuousMax=2;
		int cnt;
		for(int k=0; k<continuousMax; k++) {
			System.out.println("Sending newline...");
			usbdTransmitString("\r\n\r\n\r\n\r\n");
			for(cnt=0; cnt<10; cnt++) {
				String line = usbdReadline(1000);
				if(line!=null) {
					if(line.equals("OK")) {
						System.out.println("Got line back: '" + line + "'");
						while( (line=usbdReadline(100)) != null ) {
							// Consume entire FIFO
						}
						return;
					}
				}
			}
		}
		partialReadBuffer = new StringBuffer("");
	}

	/**
	 * Busy-polls the receive queue: carriage return ends a line, line feed is skipped so CRLF
	 * yields one line, and any other byte is appended. Null means the timeout elapsed with no
	 * carriage return; characters already read stay in partialReadBuffer. For example, bytes
	 * "OK\r\n" return "OK", and the trailing "\n" is dropped on the next call.
	 */
	public String usbdReadline(long timeout) throws Exception {
		long start = System.currentTimeMillis();		  
		long delta=0;
		int spin=0;
		while(true) {
			if(device.getReceiveQueueStatus()>0) {
				int ch = device.read();
				if(ch=='\n' || ch=='\r') {
					if(ch=='\r') {
						// Return string so far
						String ret = partialReadBuffer.toString();
						partialReadBuffer = new StringBuffer();
						if(delta>1000) {
							System.out.println("  Long response took " + delta);
						}
						return ret;
					} else {
						// Ignore extra \n
					}
				} else {
					partialReadBuffer.append((char)ch);
				}
			} else {
				spin++;
			}
			delta=System.currentTimeMillis()-start;
			if(delta>=timeout) {
				System.out.println("  Timeout! " + delta);
				return null;
			}
		}
	}

	/**
	 * Returns only the first reply line; a command whose reply has no lines before "OK" has no
	 * element to return.
	 */
	String commandChecked(String cmd) throws Exception {
		return commandChecked(cmd, null);
	}

	String commandChecked(String cmd, final String parameters) throws Exception {
		Vector<String>r = commandGeneral(cmd, parameters, 1);
		String ret = r.get(0);
		return ret;
	}
	
	/**
	 * Returns every reply line before "OK", with the checksum line already removed when there was
	 * more than one.
	 */
	public Vector<String> sendTerminalCommand(final String cmd) throws Exception {
		return commandGeneral(cmd, null, -1);
	}
	
	void commandVoid(final String cmd) throws Exception {
		commandVoid(cmd,null);
	}
	void commandVoid(final String cmd, final String parameters) throws Exception {
		commandGeneral(cmd,parameters,0);
	}
	
	
	
	/**
	 * Each attempt opens from a flushed state, so a partial reply from a failed attempt cannot
	 * leak into the next; the finally block closes the port whatever the outcome.
	 */
	Vector<String> commandGeneral(String cmd, final String data, final int numLinesToReadBack) throws Exception {
		  open();
		  int maxRetrys=3;
		  Vector<String>ret=null;
		  try {
			  for(int curRetry=1; curRetry<=maxRetrys; curRetry++) {
				    try {
						flushFIFOs();
						ret = new Vector<String>();
						//Perform command
						usbdTransmitString(cmd+"\r\n");
						System.out.println("Sending: '" + cmd + "'");
						CRC32 crc32 = new CRC32();
						if(data!=null) {
							// Send data
							// Send CRC
							String noNLString = data.replaceAll("\n$", "");
							
							crc32.update(noNLString.getBytes());
							long crc = crc32.getValue();
							System.out.println("Sending: '" + data + "'");		
							usbdTransmitString(data);
							System.out.println("Sending: '" + crc + "'");		
							usbdTransmitString(crc+"\r\n"); 
						}
						while(true) {
							// Each reply line may take up to ten seconds; a timeout throws
							// USBDNullResponseException and is retried like the other retryable
							// errors.
							String s = usbdReadline(10000);		// Get a response. 
							if(s==null) {
								throw new USBDNullResponseException();
							}
							System.out.println("Rcvd: '" + s + "'");
							if(s.startsWith("Error: ")) {
								throw new USBDErrorException(s);
							}
							if(s.equals("OK")) {
								// Only a reply of two or more lines carries a checksum, as its
								// last line; a single line is accepted unchecked. Example: "abc",
								// "123", "OK" removes "123" and compares it with the CRC32 of
								// "abc\r\n".
								if(ret.size()>1) {				// User data returned
									String sum=ret.remove(ret.size()-1);
									long crc;
									try {
										crc = Long.parseLong(sum);
									} catch(NumberFormatException e) {
										throw new USBDUnexpectedResponseException("Expected checksum: " + sum);
									}
									crc32.reset();
									for(String part : ret) {
										// Lines are rejoined with CRLF before checksumming because
										// usbdReadline stripped the terminators the device
										// included in its CRC.
										crc32.update((part+"\r\n").getBytes());
									}
									if(crc32.getValue()!=crc) {
										throw new USBDCRCException(crc,crc32.getValue());
									}
								}
								return ret;
							}
							ret.add(s);
						}
				    } catch(USBDRetryableException e) {
				    	if(curRetry==maxRetrys) {
				    		System.err.println("More than " + curRetry + " CRC retries!");
				    		throw e;
				    	}
				    	System.out.println(I18N.__("WARNING: Got an exception while interacting with USB device, retrying: ") + e.toString());
				    }
	 		  }
		  } finally {
			  close();
		  }
		  return ret;
	}
	
	/**
	 * Both helpers format through the shared static formatters: date only for birth dates, date
	 * and time for session stamps.
	 */
	static String dateStamp(Calendar date) {
		String stamp = fmtDate.format(date.getTime());
		return stamp;
	}

	static String timeStamp(Calendar date) {
		String stamp = fmtTime.format(date.getTime());
		return stamp;
	}

	
	public String getSerialNumber() throws Exception {
		return commandChecked("serial");
	}
	  
	/**
	 * Any reply that matches no UserType name throws, rather than returning null.
	 */
	public UserType getUserType() throws Exception  {
		String temp = commandChecked("user");
		UserType[] utlist = UserType.values();
		for(UserType ut : utlist) {
		   	if(temp.equals(ut.toLC())) {
				return ut;
			}
		} 
		throw new Exception("ERROR: Unable to map usertype '" + temp + "' indicated by device to an enum");
	}
	public String[] getSessionTypes() throws Exception {
		return commandChecked("sessiontypes").split(",");
	}
	public Vector<String> getSession() throws Exception {
		Vector<String>r = commandGeneral("getsession", null, 6);//expects 6 lines only;
		return r;
	}
	public String getPracticeSession() throws Exception {
		return commandChecked("getpractice");
	}
  
	/**
	 * Converts milliseconds to the seconds string the schedule uses, e.g. 2000 gives "2.0" and 100
	 * gives "0.1".
	 */
	private static String interval(int ms) {
		return Float.toString(ms/1000.0f);
	}

	/**
	 * Matches by identity and returns the position in the given values() array, which is the
	 * number the schedule uses to refer to an event; an event not in the array throws
	 * RuntimeException.
	 */
	private static int indexOfEvent(TovaEvent[] events, TovaEvent which) {
		for(int i=0;i<events.length;++i) {
			if(events[i]==which) {
				return i;
			}
		}
		throw new RuntimeException(I18N.__("Unknown event! ")+which.getCode());
	}
  
	/**
	 * The finally block restores the caller's format even when the command fails, so the TestInfo
	 * is left unchanged.
	 */
	public void newPracticeSession(TestInfo test) throws Exception {
		// Just like real test except format will be zero
		int format = test.getFormat();
		test.setFormat(0);
		try {
			newSessionInternal("newpracticesession", test);
		} finally {
			test.setFormat(format);
		}
	}
  
	public void newSession(TestInfo test) throws Exception {
		newSessionInternal("newsession", test);
	}
  
	/**
	 * The payload is a line "1", a subject line (subject, session, date-time, birth date, m or f),
	 * the comma-separated event codes, and a schedule of "seconds,eventIndex" pairs separated by
	 * semicolons.
	 */
	private void newSessionInternal(String command, TestInfo test) throws Exception {
		SubjectInfo s = test.getSubject();
		StringBuffer sb = new StringBuffer();
		sb.append("1\r\n");
		sb.append(s.getSubject() + ",");
		sb.append(test.getSession() + ",");
		sb.append(timeStamp(test.getDate()) + ","); // date and time
		sb.append(dateStamp(s.getBirthDate()) + ","); // date of birth
		sb.append((s.isMale() ? "m" : "f") + "\r\n"); // male / female
		//--------------------------------------------
		TovaEvent[] events = TovaEvent.values();
		for(TovaEvent te : events) {
			sb.append(te.getCode()).append(",");
		}
		// Removes the comma left after the last event code.
		sb.deleteCharAt(sb.length()-1);
		sb.append("\r\n");
		//--------------------------------------------
		int focusTime = test.getOffTime()-test.getOnTime();
		String first =       interval(test.getOnTime())+",";
		String rest =        interval(test.getIsi()-focusTime)+",";
		String stim = first;
		String focus =       interval(focusTime)+",";
		// Countdown cues three, two, one and start, the later three each 2.0 seconds apart.
		sb.append("0.0,"+indexOfEvent(events, TovaEvent.TOVA_COUNT_THREE)+";");
		sb.append("2.0,"+indexOfEvent(events, TovaEvent.TOVA_COUNT_TWO  )+";");
		sb.append("2.0,"+indexOfEvent(events, TovaEvent.TOVA_COUNT_ONE  )+";");
		sb.append("2.0,"+indexOfEvent(events, TovaEvent.TOVA_START      )+";");
    if (!test.isVisual()) // flash the light as well
		  sb.append("0.0,"+indexOfEvent(events, TovaEvent.TOVA_VISUAL_FOCUS) +";");
		// In the visual test the off step is the visual focus event; in the auditory test it is
		// the tone-off event.
		String eventOff      = Integer.toString(indexOfEvent(events, test.isVisual()?TovaEvent.TOVA_VISUAL_FOCUS    :TovaEvent.TOVA_AUDITORY_OFF      ));
		String eventTarget   = Integer.toString(indexOfEvent(events, test.isVisual()?TovaEvent.TOVA_VISUAL_TARGET   :TovaEvent.TOVA_AUDITORY_TARGET   ));
		String eventNontarget= Integer.toString(indexOfEvent(events, test.isVisual()?TovaEvent.TOVA_VISUAL_NONTARGET:TovaEvent.TOVA_AUDITORY_NONTARGET));
		TestPattern p = TestPattern.getForTest(test);
		// An initial off entry at 0.0 so the display starts in its off state.
		sb.append(interval(0)+","+eventOff+";");
		for (int i = 0; i < p.size(); i++) {
			sb.append(stim+(p.isTarget(i) ? eventTarget : eventNontarget)+";");
			sb.append(focus+eventOff+";"); // then turn off
			// Only the first stimulus uses the on-time delay; every later one uses the rest
			// interval.
			stim = rest;
		}
		// The stop entry waits ISI minus offTime, 1.8 seconds in the example above, and ends
		// without a semicolon.
		sb.append(interval(test.getIsi()-test.getOffTime())+","+indexOfEvent(events, TovaEvent.TOVA_STOP)); // shut off everything and stop
		sb.append("\r\n");
		commandVoid(command,  sb.toString());
	}
	
	public void setAudioVolume(int newVolume) throws Exception {
		// Clamps to 0 through 10, so 15 is sent as 10 and -3 as 0.
		newVolume=Math.min(10, Math.max(newVolume,0));
		commandVoid("setvolume",newVolume+"\r\n");
	}
	
	public void waitForButtonPress() throws Exception {
		commandVoid("wait");
	}
	
	public Vector<String> getKeyspaceOffsets() throws Exception {
		return commandGeneral("getkeyspaceoffsets", null, 2);
	}
	
	public void mux(boolean on) throws Exception {
		commandVoid("mux "+((on)?("on"):("off")));
	}
	public void vmux(boolean on) throws Exception {
		commandVoid("vmux "+((on)?("on"):("off")));
	}
	public void amux(boolean on) throws Exception {
		commandVoid("amux "+((on)?("on"):("off")));
	}
	public void screen(ScreenTypes st) throws Exception {
		commandGeneral("screen", st.screenString+"\r\n", 0);
	}
	public void toneTarget() throws Exception {
		commandVoid("tonetarget");
	}
	public void toneNonTarget() throws Exception {
		commandVoid("tonenontarget");
	}
	public void toneOff() throws Exception {
		commandVoid("toneoff");
	}
	public void fakeResponses(boolean on) throws Exception {
		commandVoid("fakeresponse "+((on)?("on"):("off")));
	}
	public String getStatusRaw() throws Exception {
		return commandChecked("getstatus");
	}
	/**
	 * Parses each getstatus line "key/:/v1/,/v2" into a key and a set of trimmed values. A line
	 * without a value part, such as "errorStates/:/", maps to an empty set because split drops
	 * trailing empty strings; a key repeated on a later line replaces the earlier set.
	 */
	private HashMap<String, HashSet<String>> getStatiInternal() throws Exception {
		HashMap<String, HashSet<String>>ret = new HashMap<String, HashSet<String>>();
		final String DELIMITER="/:/";
		final String SET_DELIMITER="/,/";
		Vector<String> lines = commandGeneral("getstatus", null, 6);		// Expecting 6 status lines
		for(String l : lines) {
			HashSet<String> statusSet = new HashSet<String>();
			String parts[] = l.split(DELIMITER);
			if(parts.length > 1) {
			    String statusList[] =  parts[1].split(SET_DELIMITER);
			    for(String s : statusList) {
					statusSet.add(s.trim());
			    }
			}
			ret.put(parts[0], statusSet);
		}
		return ret;
	}
	/**
	 * Null when the device reported no line with this key.
	 */
	private HashSet<String> getStatusSetByType(final String type) throws Exception {
		HashMap<String, HashSet<String>> statusSet = getStatiInternal();
		return statusSet.get(type);
	}
	// HashSet objects should only ever have one value
	// Pass null to get them fresh from the device
	private Status getStatusByType(final String type, HashMap<String, HashSet<String>> statusSet) throws Exception {
		if(statusSet==null) {
			statusSet = getStatiInternal();
		}
		HashSet<String> s = statusSet.get(type);
		Iterator<String> i = s.iterator();
		final String value = i.hasNext() ? i.next() : null;
		if(value==null) {
			return null;
		}
		// Uses only the first value of the set; a value that is no Status name throws
		// IllegalArgumentException.
		return Status.valueOf(value.toUpperCase());
	}
	
	public Status getStatusSessionDataState() throws Exception {
		return getStatusByType("sessionDataState", null);
	}
	public Status getStatusTestCreditState() throws Exception {
		return getStatusByType("testCreditState", null);
	}
	public Status getStatusCalibrationState() throws Exception {
		return getStatusByType("calibrationState", null);
	}
	public Status getStatusSessionStatus() throws Exception { 
		return getStatusByType("sessionStatus", null);
	}
	public Status getStatusMicroswitchState() throws Exception {
		return getStatusByType("microswitchState", null);
	}
	public HashSet<String> getStatusErrors() throws Exception {
		return getStatusSetByType("errorStates");
	}
	// This is the meat.  Figure out an "Overall Status" based on the state of the machine
	public Status getStatus() throws Exception {
		// In order of precedence here
		HashMap<String, HashSet<String>> stati = getStatiInternal();	

		// The checks run from errors down to session data, and the first match wins; for example a
		// session both paused and in progress reports PAUSED.
		if(stati.containsKey("errorStates") && stati.get("errorStates").size()>0) {
			return Status.ERROR;
		}
		if(stati.containsKey("sessionStatus") && stati.get("sessionStatus").contains(Status.PAUSED.toLC())) {
			return Status.PAUSED;
		}
		if(stati.containsKey("sessionStatus") && stati.get("sessionStatus").contains(Status.PROGRESS.toLC())) {
			return Status.PROGRESS;
		}
		if(stati.containsKey("calibrationState") && stati.get("calibrationState").contains(Status.CALIBRATING.toLC())) {
			return Status.CALIBRATING;
		}
		if(stati.containsKey("microswitchState") && stati.get("microswitchState").contains(Status.WAITING.toLC())) {
			return Status.WAITING;
		}
		if(stati.containsKey("testCreditState") && stati.get("testCreditState").contains(Status.CREDITED.toLC())) {
			return Status.CREDITED;
		}
		if(stati.containsKey("sessionDataState") && stati.get("sessionDataState").contains(Status.READY.toLC())) {
			return Status.READY;
		}
		if(stati.containsKey("sessionDataState") && stati.get("sessionDataState").contains(Status.NONE.toLC())) {
			return Status.NONE;
		}
		if(stati.containsKey("sessionDataState") && stati.get("sessionDataState").contains(Status.FINISHED.toLC())) {
			return Status.FINISHED;
		}
		// Also returned when no key carries a recognised state.
		return Status.NONE;
	}
	public int getStatusCode() {
		return statusCode;
	}
	
	public void pause() throws Exception {
		commandVoid("pause");
	}
	public void startCalibration() throws Exception {
		commandVoid("startcalibration");
	}
	public String getCalibration() throws Exception {
		return commandChecked("getcalibration");
	}
	private void startSession(String sessionType) throws Exception {
		// Data is the current local date-time line followed by the session type line.
		String data = timeStamp(new GregorianCalendar()) + "\r\n" + sessionType + "\r\n";
		commandVoid("startsession", data);
	}
	public void startPracticeSession(String sessionType) throws Exception {
		String data = timeStamp(new GregorianCalendar()) + "\r\n" + sessionType + "\r\n";
		commandVoid("startpractice", data);
	}
	public void startUsbdSession() throws Exception {
		startSession("usbd");
	}
	public void startPteSession() throws Exception {
		startSession("pte");
	}
	
	public void setScalingFactors(int horozontal, int vertical) throws Exception {
		// Clamps both factors to 0 through 300 and sends them as two data lines.
		horozontal=Math.min(300, Math.max(horozontal, 0));
		vertical=Math.min(300, Math.max(vertical, 0));
		commandVoid("setscalingfactor",horozontal+"\r\n"+vertical+"\r\n");
	}
	
	public String getVersion() throws Exception {
		return commandChecked("version");
	}
	
	public void stop() throws Exception {
		commandVoid("stop");
	}
	public void resume() throws Exception {
		commandVoid("resume");
	}
	/**
	 * Bypasses commandGeneral: the one reply line is read and discarded without checksum, error
	 * check or retry, since the device may not answer normally once reset.
	 */
	public void reset() throws Exception {
		  open();
		  try {
			  flushFIFOs();
			  usbdTransmitString("reset\r\n");
			  usbdReadline(10000);
		  } finally {
			  close();
		  }
	}
	
	public int getRemainingCredits() throws Exception {
		// Any non-numeric reply throws NumberFormatException.
		return Integer.parseInt(commandChecked("credit"));
	}
	
	public void normalOrder(int count) throws Exception {
		commandVoid("normalorder",count+"\r\n");
	}
	
	public Vector<String> getMessages(int skip) throws Exception {
		Vector<String> r = commandGeneral("getmessages",skip+"\r\n", -1);
		for(String s : r) {
			System.out.println("Got back message: " + s);
		}
		return r;
	}
	
	public void acceptMessage(int tag, int msg) throws Exception {
		commandVoid("acceptmessage",tag+"\r\n"+msg+"\r\n");
	}
	
	
	public void clearflashfirmwaretempspace() throws Exception {
		commandVoid("clearflashfirmwaretempspace");
	}
	
	/**
	 * Sends the file in chunks of up to 256 bytes, each as a start-offset line and a line of two
	 * lower-case hex digits per byte. Example: a 600-byte file goes out at offsets 0, 256 and 512
	 * with 256, 256 and 88 bytes.
	 */
	public void loadflashfirmwareupdate(File newFirmwareFile) throws Exception {
		long flashOffsetStartByte=0;
		long firmwareFileSize = newFirmwareFile.length();
		FileInputStream fis = new FileInputStream(newFirmwareFile);
		
		for(int i=0; i<firmwareFileSize; ) {
      StringBuffer tempHexBuffer = new StringBuffer();
			int j=0;
			for(j=0; j<256 && i < firmwareFileSize ; j++, i++) {
        int v = fis.read();
        if(v!=-1) {
          // Pads values below 16 to two digits, so byte 10 becomes "0a".
          if(v<16) {
            tempHexBuffer.append("0");
          }
          tempHexBuffer.append(Integer.toHexString(v));
        }
			}
			
			String cmd = flashOffsetStartByte + "\r\n" + tempHexBuffer + "\r\n";
			System.out.println("Would send command data " + cmd);
			try {
				commandGeneral("loadflashfirmwareupdate", cmd, 0);
			} catch(Exception e) {
				fis.close();
				throw e;
			}
			flashOffsetStartByte+=j;
		}
		fis.close();
	}
	/**
	 * Feeds the file byte by byte into CRC32, giving the same value that validatenewfirmwareimage
	 * and updateFirmware send alongside the file length.
	 */
	private long getFileChecksum(File fileToChecksum) throws Exception {
		CRC32 cksum = new CRC32();
		FileInputStream fis = new FileInputStream(fileToChecksum);
		int r;
		while( (r=fis.read()) >= 0) {
			cksum.update(r);
		}
		fis.close();
		return cksum.getValue();
	}
	
	public void validatenewfirmwareimage(File newFirmwareFile) throws Exception {
		long fileChecksum = getFileChecksum(newFirmwareFile);

		System.out.println("Calculated checksum of " + newFirmwareFile + " to be " + fileChecksum);
		String data = fileChecksum + "\r\n" + newFirmwareFile.length() + "\r\n";
		commandGeneral("validatenewfirmwareimage", data, 0);
	}
	
	public void updateFirmware(File newFirmwareFile) throws Exception {
		long fileChecksum = getFileChecksum(newFirmwareFile);
		String data = fileChecksum + "\r\n" + newFirmwareFile.length() + "\r\n";
		// The port is already closed once commandGeneral returns, and the four-second pause keeps
		// the next command from reaching a device that is still restarting.
		commandGeneral("updatefirmware", data, 0);
		// Give the device time to reboot
		Thread.sleep(4000);
	}
	
	public void resetButtonPressCount() throws Exception {
		commandVoid("resetbuttonpresscount");
	}
	
	public int getButtonPressCount() throws Exception {
		String count = commandChecked("getbuttonpresscount");
		int ret = Integer.parseInt(count);
		return ret;
	}
	
	public boolean isAuditory() throws Exception {
		// True only if one comma-separated session type is exactly "tova-auditory".
		String types[] = commandChecked("sessiontypes").split(","); 
		
		for(String t : types) {
			if(t.equals("tova-auditory")) {
				return true;
			}
		}
		return false;
	}
}
