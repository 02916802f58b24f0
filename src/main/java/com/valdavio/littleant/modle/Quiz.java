package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Stored with its subject and both users, each in its own table.
 */
@Table
public class Quiz implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@NoAutoIncrement
	private long id;

	@Column
	private int state;

	@Foreign(column = "subjectId", foreign = "id")
	private PushSubject subject;

	@Foreign(column = "userId", foreign = "colUid")
	private QuizUsers user;

	@Foreign(column = "answerUserId", foreign = "colUid")
	private QuizUsers answerUser;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public PushSubject getSubject() {
		return subject;
	}

	public void setSubject(PushSubject subject) {
		this.subject = subject;
	}

	public QuizUsers getUser() {
		return user;
	}

	public void setUser(QuizUsers user) {
		this.user = user;
	}

	public QuizUsers getAnswerUser() {
		return answerUser;
	}

	public void setAnswerUser(QuizUsers answerUser) {
		this.answerUser = answerUser;
	}

}
