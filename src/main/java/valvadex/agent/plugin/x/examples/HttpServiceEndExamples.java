/*
 * Runs at the end of an HTTP service as a chain of separate steps that act on the service context.
 * The first step drops an error when its exception class and service are listed in a url:exception
 * string. That parsed list is cached across calls in Ref.o and Ref.i. Later steps set the login
 * from a cookie or a header, clear one case of HTTP 409 error, append error lines to a daily file
 * and add the query string to the service name. The order matters: errors are cleared before the
 * logging steps, so a cleared error is not written, and each login step overrides the one before
 * it.
 */
package valvadex.agent.plugin.x.examples;

import java.io.FileWriter;
import java.io.IOException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import valvadex.agent.Logger;
import valvadex.agent.api.Ref;
import valvadex.agent.plugin.WrContext;
import valvadex.agent.plugin.WrRequest;
import valvadex.agent.plugin.WrResponse;
import valvadex.agent.plugin.x.HttpServiceEnd;
import valvadex.util.HashUtil;
import valvadex.util.IntKeyLinkedMap;
import valvadex.util.IntSet;
import valvadex.util.StringUtil;

public class HttpServiceEndExamples extends HttpServiceEnd {

	@Override
	public void process(WrContext $ctx, WrRequest $req, WrResponse $res) {
		try {
			System.out.println("----------------------------------");
			System.out.println("[HttpServiceEnd.x]");
			
			//-----------SNIPPET tag="url_execption" desc="HTTP 요청 URL 기준으로 예외처리"
			// the parsed map is cached in Ref.o and rebuilt when the config string length changes
			IntKeyLinkedMap<IntSet> url_exception_set = (IntKeyLinkedMap<IntSet>) Ref.o;
			// The setting holds comma-separated url:exceptionClass pairs. The map's key is
			// String.hashCode of the class name, and its value is the set of HashUtil.hash values
			// of the URLs. For example, the second pair adds
			// HashUtil.hash("/api/posts/test/timeout") to the set stored under
			// "java.util.concurrent.TimeoutException".hashCode().
			String url_exception_set_str = "startProcess:valvadex.notice.HTTPC_ERROR,/api/posts/test/timeout:java.util.concurrent.TimeoutException";
			int length = url_exception_set_str.length();
			if (length == 0) {
				return;
			}

			if (url_exception_set == null || Ref.i != length) {
				Ref.o = url_exception_set = new IntKeyLinkedMap<IntSet>();
				Ref.i = length;
				String[] urlStatList = StringUtil.tokenizer(url_exception_set_str, ",");

				for (int i = 0; i < urlStatList.length; i++) {
					String line = urlStatList[i];
					// url:exception
					String[] ss = StringUtil.divKeyValue(line, ":");
					if (ss.length == 2) {
						String urlOrHost = ss[0];
						int errorHash = 0;

						String x = StringUtil.trimToEmpty(ss[1]);
						if (x.length() > 0) {
							// A blank class name leaves errorHash at 0, and the check below then
							// drops that pair.
							errorHash = x.hashCode();
						}

						if (errorHash != 0 && urlOrHost.length() > 0) {
							// When several URLs share one exception class, they are merged into a
							// single set under that class's key.
							IntSet errSet = url_exception_set.get(errorHash);
							if (errSet == null)
								errSet = new IntSet();
							errSet.put(HashUtil.hash(urlOrHost));
							url_exception_set.put(errorHash, errSet);
						}
					}
				}
			}
			System.out.println("url_exception_set: "+url_exception_set);		
						
			if($ctx.inner() != null) {
				System.out.println("$ctx.inner() != null ? "+($ctx.inner() != null) );
				if( $ctx.inner().error != null ) {
					System.out.println("$ctx.inner().error != null ? "+($ctx.inner().error != null) );				
					// Only errors with a positive classNameHash are checked against the list.
					if($ctx.inner().error.classNameHash>0){
						IntSet tSet = url_exception_set.get($ctx.inner().error.exception.getClass().getName().hashCode());					
						// A match needs the service_hash to equal HashUtil.hash of the configured
						// URL. When it matches, the error is cleared and the change is written to
						// the profile.
						if (tSet != null && tSet.contains($ctx.inner().service_hash)) {
							System.out.println("service: "+$ctx.inner().service_name + " >> ErrorArg = null");
							$ctx.inner().error = null;
							$ctx.profile("ErrorArg = null");
						}					
					}				
				} 
				else 
				{	
					// With no error object, the raw exception is checked against the same map. On
					// a match, both the exception and the error are cleared.
					if($ctx.inner().exception!=null) {
						System.out.println("$ctx.inner().exception: "+$ctx.inner().exception.getClass().getName());
						IntSet tSet = url_exception_set.get($ctx.inner().exception.getClass().getName().hashCode());
						if (tSet != null && tSet.contains($ctx.inner().service_hash)) {									
							System.out.println("service: "+$ctx.inner().service_name + " >> $ctx.inner().exception = null");
							$ctx.inner().error = null;
							$ctx.inner().exception = null;
							$ctx.profile("ErrorArg = null");
						}
					};
					if( $ctx.inner().status!= 0){			
						// Integer division gives the status class. For example, 404 gives 4 and
						// 503 gives 5, while 302 gives 3 and is left alone.
						int ctxStatus = $ctx.inner().status/100;
						System.out.println("ctxStatus: "+ctxStatus);
						if((ctxStatus == 4 || ctxStatus == 5)) {
							$ctx.inner().error = null;
						}
					}
				}
			}
			System.out.println("----------------------------------\n\n");			
			
		}catch (Throwable t) {
			Logger.println("HttpServiceEnd.x ", t);
		}

		try {
			String key = "X-USERID";
			String cookie = $req.getHeader("Cookie");
			if (cookie != null) {
				// For a cookie "a=1; X-USERID=u42; b=2", the value starts after "X-USERID=" and
				// ends at the next ';', which gives "u42". If no ';' follows, the value runs to
				// the end of the cookie.
				int keyIndex = cookie.indexOf(key + "=");
				if (keyIndex >= 0) {
					String value = null;
					int endIndex = cookie.indexOf(';', keyIndex);
					if (endIndex > 0) {
						value = cookie.substring(keyIndex + key.length() + 1, endIndex);
					} else {
						value = cookie.substring(keyIndex + key.length() + 1);
					}
					if (value != null) {
						$ctx.login(value);
					}
				}
			}
		} catch (Throwable e) {
		}

		// Only /myurl.do with an HTTPC_ERROR class and "status 409" in the message is cleared. Any
		// other error leaves this block and goes on to the logging and service-name steps below.
		myurl: if ($ctx.inner().error != null) {
			String url = $ctx.service();
			if (url == null)
				break myurl;
			if (!url.equals("/myurl.do"))
				break myurl;

			String className = $ctx.inner().error.className;
			if (className == null)
				break myurl;
			if (!className.endsWith("HTTPC_ERROR"))
				break myurl;

			String message = $ctx.inner().error.message;
			if (message == null)
				break myurl;
			if (message.indexOf("status 409") < 0)
				break myurl;

			$ctx.inner().error = null;
		}
		
		//-----------SNIPPET tag="HTTP_Auth_Hearder" desc="HTTP Authorization HTTP HEADER의 정보를 login으로 설정"
		String value = $req.getHeader("x-wtap-mst");			
		if(value != null){
			// Only the first comma-separated part is used, so "u42,admin" logs in as "u42". This
			// overrides any login set from the X-USERID cookie.
			String[] arrValue = value.split(",") ;
			$ctx.login(arrValue[0]);			
		}
		
		//-----------SNIPPET tag="make Error JsonFormat" desc="HTTP Error 발생 모니터링 로그 생성 "
		if ($ctx.isError()) {
			String eClass = $ctx.inner().error.className;
			String eMsg = $ctx.inner().error.message;
			String eURL = $ctx.service();			
			if(eClass != null && !eClass.isEmpty()){
				ZoneId zone = ZoneId.of("Asia/Seoul");
				ZonedDateTime now = ZonedDateTime.now(zone);				
				DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("yyyyMMdd");
				String logDate = now.format(dayFormat);
				String logFileName = "/root/agent/logs/AgentError-" + logDate + ".log"; 
				
				DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				String formatTime = now.format(timeFormat);
				
				String logMessage = formatTime+" "+eURL+" "+eClass+" "+eMsg;
				
				
				// append를 true, false, overwrite를 할지선택. 
				try (FileWriter writer = new FileWriter(logFileName, true)) {
					   writer.write(logMessage+"\n");
				} catch (IOException e) {
					log("e: "+e);
				}
				
			}			
		}
		// This block runs on its own, apart from the error block above. A request with both an
		// error and an exception can therefore write two lines, and a third if its status is 400
		// or more.
		if ($ctx.inner() != null) {
			if ($ctx.inner().exception != null) {
				String eClass = $ctx.inner().exception.getClass().getName();
				String eMsg = $ctx.inner().exception.getMessage();
				String eURL = $ctx.service();
				ZoneId zone = ZoneId.of("Asia/Seoul");
				ZonedDateTime now = ZonedDateTime.now(zone);
				DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("yyyyMMdd");
				String logDate = now.format(dayFormat);
				String logFileName = "/root/agent/logs/AgentError-" + logDate + ".log"; 
				
				DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				String formatTime = now.format(timeFormat);
				
				String logMessage = formatTime+" "+eURL+" "+eClass+" "+eMsg;
				
				
				// append를 true, false, overwrite를 할지선택. 
				try (FileWriter writer = new FileWriter(logFileName, true)) {
					   writer.write(logMessage+"\n");
				} catch (IOException e) {
					log("e: "+e);
				}
					
			}
		}
		if ($ctx.inner() != null) {
			if ($ctx.inner().status >= 400) {
				// For any status of 400 or more, a line is written with a made-up class name and
				// the message "Status <code>".
				String eClass = "VALVADEX_ERROR.status_error";
				String eMsg = "Status " + $ctx.inner().status;
				String eURL = $ctx.service();
				ZoneId zone = ZoneId.of("Asia/Seoul");
				ZonedDateTime now = ZonedDateTime.now(zone); 
				DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("yyyyMMdd");				
				String logDate = now.format(dayFormat);
				String logFileName = "/root/agent/logs/AgentError-" + logDate + ".log"; 
				
				DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				String formatTime = now.format(timeFormat);
				
				String logMessage = formatTime+" "+eURL+" "+eClass+" "+eMsg;
				
				// append를 true, false, overwrite를 할지선택. 
				try (FileWriter writer = new FileWriter(logFileName, true)) {
					   writer.write(logMessage+"\n");
				} catch (IOException e) {
					log("e: "+e);
				}
					
			}
		}

		// The query string is added only after logging, so the lines in the file hold the service
		// name without it. For example, "/list" with query "p=2" becomes "/list?p=2".
		String serviceNameOrg = $ctx.service();
		String qString = "";
		if ($req.getQueryString() != null && $req.getQueryString().length() != 0) {
			qString = "?" + $req.getQueryString();
			$ctx.service(serviceNameOrg + qString);
		}
		String key = "lang";
		String delimWord = ";";

		String cookieValue = $req.getHeader("cookie");
		if (cookieValue != null) {
			List list = new ArrayList();
			while (cookieValue.length() > 0) {
				// The cookie is split on ';'. An empty piece, caused by a leading or doubled ';',
				// is skipped. For example, "lang=ko;;sid=9" gives "lang=ko" and "sid=9".
				int pos = cookieValue.indexOf(delimWord);
				if (pos < 0) {
					list.add(cookieValue);
					cookieValue = "";
				} else if (pos > 0) {
					list.add(cookieValue.substring(0, pos));
					cookieValue = cookieValue.substring(pos + delimWord.length());
				} else {
					cookieValue = cookieValue.substring(delimWord.length());
				}
			}
			String[] cookieArray = (String[]) list.toArray(new String[list.size()]);

			for (int j = 0; j < cookieArray.length; j++) {
				String kv = cookieArray[j];
				int x = kv.indexOf("=");
				if (x < 0) {
					// A piece without '=' is taken as a key with an empty value, so a bare "lang"
					// logs in as "lang=".
					String[] kvArray = { kv.trim(), "" };
					if (kvArray[0] != null && kvArray[0].equals(key)) {
						$ctx.login(kvArray[0] + "=" + kvArray[1]);
						// The first "lang" cookie found sets the login and ends the method.
						return;
					}
				} else {
					String s1 = kv.substring(0, x).trim();
					String s2 = kv.substring(x + 1).trim();
					String[] kvArray = { s1, s2 };
					if (kvArray[0] != null && kvArray[0].equals(key)) {
						$ctx.login(kvArray[0] + "=" + kvArray[1]);
						return;
					}
				}
			}
		}
	}

}
