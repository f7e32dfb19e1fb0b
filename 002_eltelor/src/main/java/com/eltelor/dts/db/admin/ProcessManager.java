package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Provides a static interface for running local processes.
 * 
 */
public class ProcessManager
{
	/**
	 * Executes a process string (the string must reference an executable program).
	 * Blocks until the process exits since a process return code is required
	 * (@see java.lang.Process.exitValue). 
	 */
	public static int invoke(String process, String[] env, String dir) throws IOException, InterruptedException	 
	{
		File workingDir = new File(dir);
		// Runtime.exec splits the command string on whitespace. A null env inherits this process's
		// environment, and dir must be non-null for new File.
		Process p = Runtime.getRuntime().exec(process, env, workingDir);
		// stdout is read (and dropped) beside stderr, so a child that writes much to it does not
		// block on a full pipe.
		new Thread(() -> {
			try {
				p.getInputStream().transferTo(OutputStream.nullOutputStream());
			} catch (IOException e) {
			}
		}).start();

		InputStream er = p.getErrorStream();
		InputStreamReader ir = new InputStreamReader(er);
		BufferedReader br = new BufferedReader(ir);

		String input;
		// stderr is logged line by line at error level. This loop returns only once the child
		// closes its stderr; waitFor then returns the exit code.
		while ((input = br.readLine()) != null)
		{
			Categories.dataDb().error(input);
		}
		br.close();	
		
		return p.waitFor();
	}

	/**
	 * Retreives a process list from the processes file.
	 */
	public static ArrayList getProcesses(String filePath) throws Exception
	{
		ArrayList processList = new ArrayList();
		
		File processFile = new File(filePath);
		// A missing file yields an empty list rather than an error.
		if (processFile.exists())
		{
			BufferedReader reader = new BufferedReader(new FileReader(processFile));

			while (reader.ready())
			{
				String line = reader.readLine();
				
				if (line.trim().length() > 0)
				{
					// Blank lines are skipped, as are lines whose first character is "#".
					if (! line.startsWith("#"))
					{
						// Tokens split on ";" are consumed in pairs, each of the form "key=value".
						// For example, "name=Load;cmd=run.bat" adds {"Load", "run.bat"}. An odd
						// token count, or a value containing "=", throws NoSuchElementException.
						StringTokenizer lineOfTokens = new StringTokenizer(line, ";");
						while (lineOfTokens.hasMoreTokens())
						{
							String tkn1 = lineOfTokens.nextToken();
							String tkn2 = lineOfTokens.nextToken();
			
							String[] list = new String[2];
							
							StringTokenizer firstTokens = new StringTokenizer(tkn1, "=");
							while (firstTokens.hasMoreTokens())
							{
								firstTokens.nextToken();
								list[0] = firstTokens.nextToken().trim();
							}

							StringTokenizer secondTokens = new StringTokenizer(tkn2, "=");
							while (secondTokens.hasMoreTokens())
							{
								secondTokens.nextToken();
								list[1] = secondTokens.nextToken().trim();
							}
							
							processList.add(list);				
						}
					}
				}
			}
		}
		
		return processList;
	}
}
