package com.cloud.utils;

import com.cloud.pojo.UserLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The web application's Utils: a plain stand-in with only the members this engine uses. */
public class Utils
{
	public static String webInfoPath=System.getProperty("java.io.tmpdir")+"/telleRa/";

	public static synchronized void saveLogToFile(UserLog log)
	{
		File dir=new File(webInfoPath+"logs");
		dir.mkdirs();
		try (FileWriter fw=new FileWriter(new File(dir,"userLog.txt"),StandardCharsets.UTF_8,true))
		{
			fw.write(log.getUser()+"\t"+log.getAction()+"\t"+log.getErrorType()+"\t"
					+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"\n");
		}
		catch (IOException e)
		{
		}
	}
}
