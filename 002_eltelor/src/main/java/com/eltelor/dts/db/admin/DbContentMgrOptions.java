/*
 * Holds the settings for one database content operation: the connection, whether to close it
 * afterwards, and string options such as the action type, constraints, system config class name,
 * config, pre- and post-process file names and data folder. Each field has a plain getter and
 * setter, with no checks or defaults applied.
 */
package com.eltelor.dts.db.admin;

import java.sql.Connection;

public class DbContentMgrOptions
{

	private Connection conn;
	/**
	 * Defaults to false, so the connection is left open unless a caller sets this.
	 */
	private boolean closeConnAfter;
    private String postAnalyzeProcess;
    private String actionType;
    private String constraints;
    private String sysConfigClass;
    private String configFileName;
    private String preProcessFileName;
    private String postProcessFileName;
    private String dataFolder;
	
	/**
	 * Sets only the connection; every string option stays null until its setter is called.
	 */
	public DbContentMgrOptions(Connection conn) {
		this.conn = conn;
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public boolean isCloseConnAfter() {
		return closeConnAfter;
	}

	public void setCloseConnAfter(boolean closeConnAfter) {
		this.closeConnAfter = closeConnAfter;
	}

	public String getPostAnalyzeProcess()
	{
		return postAnalyzeProcess;
	}

	public String getActionType()
	{
		return actionType;
	}

	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}

	public String getConstraints()
	{
		return constraints;
	}

	public void setConstraints(String constraints)
	{
		this.constraints = constraints;
	}

	public String getSysConfigClass()
	{
		return sysConfigClass;
	}

	public void setSysConfigClass(String sysConfigClass)
	{
		this.sysConfigClass = sysConfigClass;
	}

	public String getConfigFileName()
	{
		return configFileName;
	}

	public void setConfigFileName(String configFileName)
	{
		this.configFileName = configFileName;
	}

	public void setPostAnalyzeProcess(String postAnalyzeProcess)
	{
		this.postAnalyzeProcess = postAnalyzeProcess;
	}

	public String getPreProcessFileName()
	{
		return preProcessFileName;
	}

	public void setPreProcessFileName(String preProcessFileName)
	{
		this.preProcessFileName = preProcessFileName;
	}

	public String getPostProcessFileName()
	{
		return postProcessFileName;
	}

	public void setPostProcessFileName(String postProcessFileName)
	{
		this.postProcessFileName = postProcessFileName;
	}

	public String getDataFolder()
	{
		return dataFolder;
	}

	public void setDataFolder(String dataFolder)
	{
		this.dataFolder = dataFolder;
	}
}
