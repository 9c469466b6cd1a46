package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The map fields stay null until their setters are called. ConcurrentHashMap makes only top-level
 * get and put atomic. The HashMap and ArrayList values inside have no locking of their own, so
 * code that changes them must coordinate its own access.
 */
public class TaskCache {


	public ConcurrentHashMap<String, ArrayList<UrlStatistics>> urls;
	public ConcurrentHashMap<String, Boolean> errorCode;

	public ConcurrentHashMap<String, KeyStats> task;
	public ConcurrentHashMap<String, HashMap<String, ErrorStatistics>>  task_error;
	public ConcurrentHashMap<String, HashMap<String, TaskStatistics>> over5;

	public ConcurrentHashMap<String, KeyStats> getTask() {
		return task;
	}

	public void setTask(ConcurrentHashMap<String, KeyStats> task) {
		this.task = task;
	}

	public ConcurrentHashMap<String, ArrayList<UrlStatistics>> getUrls() {
		return urls;
	}

	public void setUrls(ConcurrentHashMap<String, ArrayList<UrlStatistics>> urls) {
		this.urls = urls;
	}

	public ConcurrentHashMap<String, Boolean> getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ConcurrentHashMap<String, Boolean> errorCode) {
		this.errorCode = errorCode;
	}

	public ConcurrentHashMap<String, HashMap<String, ErrorStatistics>> getTask_error() {
		return task_error;
	}

	public void setTask_error(ConcurrentHashMap<String, HashMap<String, ErrorStatistics>> task_error) {
		this.task_error = task_error;
	}

	public ConcurrentHashMap<String, HashMap<String, TaskStatistics>> getOver5() {
		return over5;
	}

	public void setOver5(ConcurrentHashMap<String, HashMap<String, TaskStatistics>> over5) {
		this.over5 = over5;
	}
}
