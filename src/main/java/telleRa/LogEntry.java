package telleRa;

import com.cloud.utils.UIGlobalConfig;

import java.util.HashMap;

/**
 * One row of the log table. getValue maps a column index to its display text, and entries can be
 * chained through nextEntry.
 */
public class LogEntry
{
	public static HashMap<Integer, String> statusCodes = new HashMap<Integer, String>();

	public int index = -1;
	public String name = null;
	public String seconds;
	public String user = null;
	public String log = null;
	public int level = 0; //0 is error, 1 is warning, 2 is info, 3 is debug, 4 is video, 5 is audio
	public boolean isDetailed = false; // log text is built from chartData
	public LogWriter owner = null;

	public LogEntry nextEntry = null;
	public byte[] chartData = null;

	public LogEntry(LogWriter owner)
	{
		this.owner = owner;
	}	
	
	/**
	 * Columns are 0 seconds, 1 name, 2 level label, 3 user, 4 text and 5 index. Any other column
	 * returns null.
	 */
	public String getValue(int column)
	{
		if(column == 0)
		{
			return seconds;
		}
		else if(column == 1)
		{
			return name;
		}
		else if(column == 2)
		{
			if(level == 0)
			{
				return "error";
			}
			else if(level == 1)
			{
				return "warn";
			}
			else if(level == 2)
			{
				return "info";
			}
			else if(level == 4)
			{
				return "video";
			}
			else if(level == 5)
			{
				return "audio";
			}
	
			// Level 3, and any level not matched above, is shown as "debug".
			return "debug";
		}
		else if(column == 3)
		{
			return user;
		}
		else if(column == 4)
		{
			// A detailed entry rebuilds its text from chartData on every call. Chart entries that
			// are not detailed show a prompt instead: level 4 gets the video prompt and every
			// other level gets the audio one.
			if(isDetailed)
			{
				return buildLogText(false);
			}
			else if(chartData != null)
			{
				return (level == 4) ? "double click to show video chart": "double click to show audio chart";
			}
			else
			{
				return log;
			}
		}
		else if(column == 5)
		{
			return String.valueOf(index);
		}

		return null;
	}
	
	public int getLevel()
	{
		return this.level;
	}
	
	/**
	 * The parameter shadows the level field. Mode 1 reads the log's ISO-8859-1 bytes back as
	 * UTF-8, and mode 2 reads them as GBK. Any other mode, or any exception (including a null
	 * log), returns log unchanged.
	 */
	public String getLogByEncoding(int level)
	{
		try
		{
			if(level == 1)
			{
				return new String(log.getBytes("iso-8859-1"), "UTF-8");
			}
			else if(level == 2)
			{
				return new String(log.getBytes("iso-8859-1"), "GBK");
			}	
		}
		catch(Exception e)
		{	
		}
		
		return this.log;
	}

	/**
	 * Passing true forces English even when the configured language is 1. If parsing throws, the
	 * stack trace is printed and whatever text was built so far is returned, which may be empty.
	 */
	public String buildLogText(boolean ok_error)
	{
		StringBuilder sbUpdate = new StringBuilder();

		try
		{	
			HeaderInfo chart = new HeaderInfo();
			chart.parse(chartData);

			if(UIGlobalConfig.language == 1 && !ok_error)
			{
				appendChinese(sbUpdate, chart);
			}
			else
			{
				appendEnglish(sbUpdate, chart);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return sbUpdate.toString();
	}

	/**
	 * The title is looked up under chart.urlId first, then under chart.urlId - 1. If neither key
	 * exists, nothing is changed. New text is joined to existing text with CRLF.
	 */
	public void appendLogToMap(HashMap<Integer, RequestLogNode> logMap)
	{
		StringBuilder sbUpdate = new StringBuilder();

		try
		{				
			HeaderInfo chart = new HeaderInfo();
			chart.parse(chartData);

			if(UIGlobalConfig.language == 1)
			{
				appendChinese(sbUpdate, chart);
			}
			else
			{
				appendEnglish(sbUpdate, chart);
			}

			RequestLogNode logTitle = logMap.get(chart.urlId);
			if(logTitle == null)
			{
				logTitle = logMap.get(chart.urlId - 1);
			}

			if(logTitle != null)
			{
				if(logTitle.errorText == null || logTitle.errorText.length() == 0)
				{
					logTitle.errorText = sbUpdate.toString();
				}
				else
				{
					logTitle.errorText = logTitle.errorText + "\r\n" + sbUpdate.toString();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void appendEnglish(StringBuilder sb, HeaderInfo chart)
	{
		if(chart.kind == 0)
		{
			// The shared static table is filled on first use by either append method. Both methods
			// fill identical lists, so change them together.
			if(statusCodes.size() == 0)
			{
				statusCodes.put(1, "200");
				statusCodes.put(2, "201");
				statusCodes.put(3, "202");
				statusCodes.put(4, "203");
				statusCodes.put(5, "204");
				statusCodes.put(6, "206");

				statusCodes.put(7, "300");
				statusCodes.put(8, "301");
				statusCodes.put(9, "302");
				statusCodes.put(10, "304");
				statusCodes.put(11, "307");
				statusCodes.put(12, "400");
				statusCodes.put(13, "401");
				statusCodes.put(14, "403");
				statusCodes.put(15, "404");
				statusCodes.put(16, "407");
				statusCodes.put(17, "408");
				statusCodes.put(18, "480");
				statusCodes.put(19, "500");
				statusCodes.put(20, "501");
				statusCodes.put(21, "502");
				statusCodes.put(22, "503");
				statusCodes.put(23, "504");
				statusCodes.put(24, "505");
			}		
			
			sb.append("receive ").append(chart.value);
			
			// A key missing from the table, such as 0, leaves out the bracketed recorded code.
			String code = statusCodes.get(chart.subCode);
			if(code != null)
			{
				sb.append("[").append("record = ").append(code).append("]");
			}
			
			appendSourceSuffix(sb, chart);
			
			if(chart.address != null)
			{
				sb.append(", ip:port = ").append(chart.address);
			}
			
			sb.append("\r\n");
			
			if(chart.detail != null)
			{
				sb.append(chart.detail);
			}
		}
		else if(chart.kind == 1)
		{
			sb.append("create connection failed");			
			if(chart.address != null)
			{
				sb.append(", ip:port = ").append(chart.address);
			}
			
			if(chart.subCode == 3)
			{
				sb.append(", [bind ip ").append(chart.detail).append(" failed]");
			}
			else if(chart.subCode == 1)
			{
				// A value of 0 gets the port-exhaustion message. Any other value is printed as the
				// port that failed.
				if(chart.value == 0)
				{
					sb.append(", [bind port failed, maybe not more port for load agent, because TCP at fin-wait state]");
				}
				else
				{
					sb.append(", [bind port ").append(chart.value).append(" failed]");
				}
			}
			else
			{
				if(chart.subCode == 2)
				{
					sb.append(", because tls failed! ");
				}
				else if(chart.detail != null)
				{
					sb.append(", because ");
					sb.append(chart.detail);
				}
				
				// In this branch the same field is printed as a time in milliseconds.
				sb.append(", [time = ").append(chart.value).append(" ms]");
				appendSourceSuffix(sb, chart);
			}
		}
		else if(chart.kind == 2)
		{
			sb.append("tcp connection time is ").append(chart.value).append(" ms");
			if(chart.address != null)
			{
				sb.append(", ip:port = ").append(chart.address);
			}
		}
		else if(chart.kind == 3)
		{
			sb.append("[hope time = ");
			sb.append(chart.detail);
			sb.append("s] but");
			if(chart.subCode == 0)
			{
				sb.append(" over time");	
			}
			else if(chart.subCode == 1)
			{
				sb.append(" server close tcp [time = ").append(chart.value).append(" ms]");	
			}
			else if(chart.subCode == 2)
			{
				sb.append(" over time when receiving body");	
			}
			else if(chart.subCode == 3)
			{
				sb.append(" server close tcp [time = ").append(chart.value).append(" ms] when receiving body");	
			}
			
			appendSourceSuffix(sb, chart);
			if(chart.address != null)
			{
				sb.append(", ip:port = ").append(chart.address);
			}
		}
		else if(chart.kind == 4)
		{
			sb.append("can't get parameter '");
			if(chart.detail != null)
			{
				sb.append(chart.detail);
			}
			sb.append("'");	
			
			appendSourceSuffix(sb, chart);
		}
		else if(chart.kind == 5)
		{
			sb.append("replace parameter '");
			if(chart.detail != null)
			{
				sb.append(chart.detail);
			}
			
			sb.append("' failed");
			
			appendSourceSuffix(sb, chart);
		}
	}

	/**
	 * This mirrors appendEnglish case by case, so keep the two in step.
	 */
	public void appendChinese(StringBuilder sb, HeaderInfo chart)
	{
		if(chart.kind == 0)
		{
			if(statusCodes.size() == 0)
			{
				statusCodes.put(1, "200");
				statusCodes.put(2, "201");
				statusCodes.put(3, "202");
				statusCodes.put(4, "203");
				statusCodes.put(5, "204");
				statusCodes.put(6, "206");

				statusCodes.put(7, "300");
				statusCodes.put(8, "301");
				statusCodes.put(9, "302");
				statusCodes.put(10, "304");
				statusCodes.put(11, "307");
				statusCodes.put(12, "400");
				statusCodes.put(13, "401");
				statusCodes.put(14, "403");
				statusCodes.put(15, "404");
				statusCodes.put(16, "407");
				statusCodes.put(17, "408");
				statusCodes.put(18, "480");
				statusCodes.put(19, "500");
				statusCodes.put(20, "501");
				statusCodes.put(21, "502");
				statusCodes.put(22, "503");
				statusCodes.put(23, "504");
				statusCodes.put(24, "505");
			}		
			
			sb.append("收到响应码为 ").append(chart.value);
			
			String code = statusCodes.get(chart.subCode);
			if(code != null)
			{
				sb.append("[").append("但录制时响应码是： ").append(code).append("]");
			}
			
			appendSourceSuffix(sb, chart);
			
			if(chart.address != null)
			{
				sb.append(", ip:port = ").append(chart.address);
			}
			
			sb.append("\r\n");
			
			if(chart.detail != null)
			{
				sb.append(chart.detail);
			}
		}
		else if(chart.kind == 1)
		{
			sb.append("创建连接失败");			
			if(chart.address != null)
			{
				sb.append(", ip:port = ").append(chart.address);
			}
			
			if(chart.subCode == 3)
			{
				sb.append(", 绑定IP地址 ").append(chart.detail).append(" 失败，请确认IP地址存在");
			}
			else if(chart.subCode == 1)
			{
				if(chart.value == 0)
				{
					sb.append(", 绑定端口失败，可能由于频繁建立并关闭TCP导致TCP处于fin-wait状态未结束，而系统所有端口都被占用，无法再分配新的端口。");
				}
				else
				{
					sb.append(", 绑定端口 ").append(chart.value).append(" 失败，请确认端口未被占用。");
				}
			}
			else
			{
				if(chart.subCode == 2)
				{
					sb.append("， 因为创建TLS/SSL失败。");
				}
				else if(chart.detail != null)
				{
					sb.append(", 因为\"");
					sb.append(chart.detail);
					sb.append("\"");
				}
				
				sb.append("，花费时间为 ").append(chart.value).append(" 毫秒。");
				appendSourceSuffix(sb, chart);
			}
		}
		else if(chart.kind == 2)
		{
			sb.append("TCP连接建立时间为 ").append(chart.value).append(" 毫秒");
			if(chart.address != null)
			{
				sb.append(", ip:port = ").append(chart.address);
			}
		}
		else if(chart.kind == 3)
		{
			sb.append("超时时间设置为 ").append(chart.detail).append(" 秒，");
			if(chart.subCode == 0)
			{
				sb.append("服务器无返回数据，响应时间超过该值，即超时。");
			}
			else if(chart.subCode == 1)
			{
				sb.append("但服务器在 ").append(chart.value).append(" 毫秒时关闭TCP连接，且未收到任何数据。");
			}
			else if(chart.subCode == 2)
			{
				sb.append("服务器返回部分数据，但响应时间超过该值仍然为接收完所有数据，即超时。");  
			}
			else if(chart.subCode == 3)
			{
				sb.append("但服务器在 ").append(chart.value).append(" 毫秒时关闭TCP连接，只接收了部分数据，未完成所有数据发送服务器就关闭TCP连接。");	
			}
			
			appendSourceSuffix(sb, chart);
			if(chart.address != null)
			{
				sb.append(", ip:port = ").append(chart.address);
			}
		}
		else if(chart.kind == 4)
		{
			sb.append("无法从响应内容关联获取参数 ");
			if(chart.detail != null)
			{
				sb.append(chart.detail);
			}
			
			sb.append(" 的值");	
			
			appendSourceSuffix(sb, chart);
		}
		else if(chart.kind == 5)
		{
			sb.append("替换参数 ");
			if(chart.detail != null)
			{
				sb.append(chart.detail);
			}
			
			sb.append(" 失败，请确认关联成功或该参数已经在参数列表配置。");
			
			appendSourceSuffix(sb, chart);
		}
	}
	
	/**
	 * Only values of chart.urlId below 60000 are looked up. A missing entry at either map level
	 * adds nothing.
	 */
	public void appendSourceSuffix(StringBuilder sb, HeaderInfo chart)
	{
		if(chart.urlId < 60000)
		{
			HashMap<Integer, String> stackMap = owner.indexMap.get(chart.pageId);
			if(stackMap != null)
			{
				String str = stackMap.get(chart.urlId);
				if(str != null)
				{
					sb.append(" at ").append(str);
				}
			}
		}
	}
	
	/**
	 * Returns "token|translation" for the six exact, case-sensitive tokens below and returns any
	 * other token unchanged. The token must not be null.
	 */
	public static String translateTag(String token)
	{	
		if(token.equals("connection failed"))
		{
			return token + "|连接失败";
		}
		else if(token.equals("over time"))
		{
			return token + "|超时时间";
		}
		else if(token.equals("server close tcp"))
		{
			return token + "|关闭TCP连接";
		}
		else if(token.equals("receiving body"))
		{
			return token + "|部分数据";
		}
		else if(token.equals("bind port"))
		{
			return token + "|绑定端口";
		}
		else if(token.equals("can't find"))
		{
			return token + "|获取参数";
		}
		
		return token;	
	}
	
	/**
	 * sbResult must not be empty, or charAt(-1) throws. A comma is added only when the previous
	 * object closed with '}'. A null value is written as the text null.
	 */
	public void appendJson(StringBuilder sbResult)
	{
		if(sbResult.charAt(sbResult.length() - 1) == '}')
		{
			sbResult.append(",");
		}

		sbResult.append("\r\n").append("{");		
		sbResult.append("\"seconds\":\"");
		sbResult.append(this.getValue(0));
		sbResult.append("\",");
		sbResult.append("\"name\":\"");
		sbResult.append(this.getValue(1));
		sbResult.append("\",");
		sbResult.append("\"level\":\"");
		sbResult.append(this.getValue(2));
		sbResult.append("\",");
		sbResult.append("\"user\":\"");
		sbResult.append(this.getValue(3));
		sbResult.append("\",");
		sbResult.append("\"log\":\"");
		sbResult.append(escapeJson(this.getValue(4)));
		sbResult.append("\"");
		sbResult.append("}");		
	}
	/**
	 * Order matters. CRLF becomes "<br>" before lone \r and \n are escaped. Backslashes are
	 * doubled before the other escapes add new ones. Double quotes become single quotes. Example:
	 * say "hi" followed by CRLF becomes say 'hi'<br>.
	 */
	public static String escapeJson(String content)
	{
		if(content == null)
		{
			return null;
		}
		
		content = content.replace("\r\n", "<br>");
		content = content.replace("\\", "\\\\");   
		content = content.replace("\"" , "'");
		content = content.replace("\r", "\\r");    
		content = content.replace("\t", "\\t");   
		content = content.replace("\f", "\\f");   
		content = content.replace("\n", "\\n");   
		content = content.replace("\b", "\\b");   
		return content.replace("/", "\\/");  
	} 
}
