/*
 * A labelled row that carries a KnowledgePoint beside its text view; the point and the text are
 * set separately, so setting the point does not change the label.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.KnowledgePoint;

public class KnowledgeLinearLayout extends LinearLayout{
    private TextView knowledge_tv;
    private KnowledgePoint knowledgePoint;

    public KnowledgePoint getKnowledgePoint() {
        return knowledgePoint;
    }

    public void setKnowledgePoint(KnowledgePoint knowledgePoint) {
        this.knowledgePoint = knowledgePoint;
    }

    public KnowledgeLinearLayout(Context context) {
        super(context);
        init();
    }

    public KnowledgeLinearLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        init();
    }


    /**
     * Called by both constructors; inflates against this view for layout params, then adds the
     * root, so knowledge_tv is ready before setKnowledgeText.
     */
    public void init(){
        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.knowledge_layout,this, false);
        knowledge_tv = (TextView) v.findViewById(R.id.knowledge_tv);
        addView(v);
    }

    public void setKnowledgeText(String text){
        knowledge_tv.setText(text);
    }


}
