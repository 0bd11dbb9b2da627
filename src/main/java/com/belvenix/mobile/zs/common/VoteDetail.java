/*
 * Serializable bean for one poll answer: a numeric answer id, the question id, the answer text and
 * its vote count.
 */
package com.belvenix.mobile.zs.common;

import java.io.Serializable;

public class VoteDetail implements Serializable {

	/**
	 * A fixed value keeps serialized forms readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2198808557774896067L;
	
	// Fields

	private Integer polla_aid;//ID
	private String polla_qid;//问题ID
	private String polla_answers;//结果
	/**
	 * Kept as a String, so callers must parse it before doing arithmetic.
	 */
	private String polla_votes;//票数

	/**
	 * May return null when unset; unboxing that into an int throws NullPointerException.
	 */
	public Integer getPolla_aid() {
		return polla_aid;
	}

	public void setPolla_aid(Integer polla_aid) {
		this.polla_aid = polla_aid;
	}

	public String getPolla_qid() {
		return polla_qid;
	}

	public void setPolla_qid(String polla_qid) {
		this.polla_qid = polla_qid;
	}

	public String getPolla_answers() {
		return polla_answers;
	}

	public void setPolla_answers(String polla_answers) {
		this.polla_answers = polla_answers;
	}

	public String getPolla_votes() {
		return polla_votes;
	}

	public void setPolla_votes(String polla_votes) {
		this.polla_votes = polla_votes;
	}

}
