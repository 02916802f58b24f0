/*
 * Builds a three-page pager for one knowledge point: a material grid, a discussion list and a
 * micro-course list, each created with the point's id. The pages are added in that order. Each
 * child page turns off its own action bar, and this host keeps one, titled from the point's
 * description.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;

import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.utils.ResUtils;

public class KnowledgePPTAndVideoFragment extends PagerFragment {

	private KnowledgePoint knowledgePoint;

	/**
	 * The point must be non-null, because onPagerPrepared reads its id and getTitle reads its
	 * description.
	 */
	public KnowledgePPTAndVideoFragment(KnowledgePoint knowledgePoint) {
		super();
		this.knowledgePoint = knowledgePoint;
	}


	@Override
	public void onPagerPrepared(Bundle savedInstanceState) {
		// Each anonymous subclass only changes the child's action-bar flag and its title, and
		// keeps the parent class's behaviour otherwise.
		addFragment(new KnowledgePPTFragment(knowledgePoint.getId()) {

			@Override
			protected boolean hasActionBar() {
				return false;
			}

			@Override
			public String getTitle(Context context) {
				return getString(R.string.knowledge_point_material);
			}

		});
		
		//教学讨论
		addFragment(new KnowledgeVedioFragment(knowledgePoint.getId(),false) {

			@Override
			protected boolean hasActionBar() {
				return false;
			}
			@Override
			public String getTitle(Context context) {
				return getString(R.string.knowledge_forum);
			}

		});
		//视频微课
		addFragment(new KnowledgeVedioFragment(knowledgePoint.getId(),true) {

			@Override
			protected boolean hasActionBar() {
				return false;
			}
			@Override
			public String getTitle(Context context) {
				return ResUtils.getString(R.string.micro_course_of_knowledge);
			}

		});
	}

	/**
	 * This host shows the only action bar, because all three children return false for theirs.
	 */
	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		// The title joins the description with two string resources, in the order description,
		// R.string.de, R.string.resources.
		return knowledgePoint.getDescription() + getString(R.string.de) + getString(R.string.resources);
	}

}
