package com.eltelor.common;

/**
 * Receives the progress of a long task (an import or export) run in stages, for example to
 * show it to a user.
 */
public interface SessionMgr {

	/** @param num_stages the number of stages of the task */
	public void setNumStages(int num_stages);

	/** @param cur_stage the stage the task has reached */
	public void setCurStage(int cur_stage);

	/** @param cur_stage the stage the task has reached, titled cur_stage_title */
	public void setCurStageInfo(int cur_stage, String cur_stage_title);

	/** @param cur_stage_title text about the current stage */
	public void setCurStageText(String cur_stage_title);

	/** @param text a line for the log of the task */
	public void addLogEntry(String text);

	/** @param msecs how often the progress is polled */
	public void setPollInterval(int msecs);
}
