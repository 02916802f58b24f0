/*
 * Carries a homework's start time, useDate and course, plus its PushSubject works, held both as a
 * list and as the worksIds string.
 */
package com.valdavio.littleant.modle;

import java.util.List;

public class HomeworkInfo {
	private long startTime;
	private long useDate;
	private CourseInfo courseInfo;
	private List<PushSubject> works;
	private String worksIds;

	public List<PushSubject> getWorks() {
		return works;
	}

	public void setWorks(List<PushSubject> works) {
		this.works = works;
	}

	/**
	 * worksIds is set on its own. setWorks does not rebuild it, so callers must keep the string
	 * and the list consistent.
	 */
	public String getWorksIds() {
		return worksIds;
	}

	public void setWorksIds(String worksIds) {
		this.worksIds = worksIds;
	}

	public long getUseDate() {
		return useDate;
	}

	public void setUseDate(long useDate) {
		this.useDate = useDate;
	}

	public CourseInfo getCourseInfo() {
		return courseInfo;
	}

	public void setCourseInfo(CourseInfo courseInfo) {
		this.courseInfo = courseInfo;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
