/*
 * Builds fixed exam data in memory without any network call. getData returns one paper titled with
 * two question types: a choice type holding questions 1 to 3 and a fill-in type holding question
 * 4, plus three attachments that share one image path. getResult returns four submit results whose
 * question ids 1 to 4 match that paper's questions, so the two can be paired by id. getAttachment
 * returns null rather than a list.
 */
package com.valdavio.littleant;

import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.modle.ExmPaperAttachment;
import com.valdavio.littleant.modle.ExmQuestion;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.modle.ExmSubmitResult;

import java.util.ArrayList;
import java.util.List;

public class DataFactory {



    public static ExmPaper getData() {
        ExmPaper textPager = new ExmPaper();
        textPager.setTitle("测试考试");

        List<ExmQuestionType> questionTypes = new ArrayList<ExmQuestionType>();
        ExmQuestionType bigSubject = new ExmQuestionType();
        ExmQuestionType bigSubject2 = new ExmQuestionType();
        // The order of the two types in questionTypes follows the add calls below: choice first,
        // fill-in second.
        bigSubject.setType(ExmQuestionType.TYPE_XUANZE);
        bigSubject2.setType(ExmQuestionType.TYPE_TIANKONG);

        List<ExmQuestion> questions = new ArrayList<ExmQuestion>();
        ExmQuestion qustion1 = new ExmQuestion();
        ExmQuestion qustion2 = new ExmQuestion();
        ExmQuestion qustion3 = new ExmQuestion();

        qustion1.setId(1);
        qustion2.setId(2);
        qustion3.setId(3);
        // These text answers are what a submit result with the same question id can be compared
        // against.
        qustion1.setTextAnswer("A");
        qustion2.setTextAnswer("ABC");
        qustion3.setTextAnswer("CB");
        questions.add(qustion1);
        questions.add(qustion2);
        questions.add(qustion3);

        List<ExmQuestion> questions2 = new ArrayList<ExmQuestion>();
        ExmQuestion qustion4 = new ExmQuestion();
        qustion4.setId(4);
        qustion4.setTextAnswer("asdasdadasd");
        questions2.add(qustion4);

        // Each type gets its own list, so question 4 belongs only to the fill-in type.
        bigSubject2.setQuestions(questions2);
        bigSubject.setQuestions(questions);
        questionTypes.add(bigSubject);
        questionTypes.add(bigSubject2);

        textPager.setQuestionTypes(questionTypes);

        List<ExmPaperAttachment> list=new ArrayList<>();
        ExmPaperAttachment attachment1= new ExmPaperAttachment();
        ExmPaperAttachment attachment2= new ExmPaperAttachment();
        ExmPaperAttachment attachment3= new ExmPaperAttachment();
        attachment1.setPath("http://203.0.113.10/upload3/2016-12-04/21/99a8094e-1a2d-458a-8e85-696192423f09.webp");
        attachment2.setPath("http://203.0.113.10/upload3/2016-12-04/21/99a8094e-1a2d-458a-8e85-696192423f09.webp");
        attachment3.setPath("http://203.0.113.10/upload3/2016-12-04/21/99a8094e-1a2d-458a-8e85-696192423f09.webp");
        // The three attachments are separate objects with the same path, so the list has three
        // entries.
        list.add(attachment1);list.add(attachment2);list.add(attachment3);
        textPager.setAttachments(list);



        return textPager;
    }

    /**
     * Each result matches a question from getData by id. For example, question 1 submits "A",
     * which equals its stored "A", while question 2 submits "CD" against "ABC".
     */
    public static ArrayList<ExmSubmitResult> getResult(){
        String str_url="http://203.0.113.10/upload3/2016-12-04/21/99a8094e-1a2d-458a-8e85-696192423f09.webp";
        String str_url_2="http://203.0.113.10/upload3/2016-12-04/21/23c4d82f-750d-4b1e-943f-4494b16dab72.webp";
        String str_url_3="http://203.0.113.10/upload3/2016-12-04/21/f1595342-83fb-4aa6-b563-4fe66ef5888c.webp";
        ArrayList<ExmSubmitResult> listResult=new ArrayList<>();
        ExmSubmitResult exmSubmitResult=new ExmSubmitResult();
        ExmSubmitResult exmSubmitResult2=new ExmSubmitResult();
        ExmSubmitResult exmSubmitResult3=new ExmSubmitResult();
        ExmSubmitResult exmSubmitResult4=new ExmSubmitResult();
        exmSubmitResult.setQuestionId(1);
        exmSubmitResult2.setQuestionId(2);
        exmSubmitResult3.setQuestionId(3);
        exmSubmitResult4.setQuestionId(4);
        exmSubmitResult.setTextAnswer("A");
        exmSubmitResult2.setTextAnswer("CD");
        exmSubmitResult3.setTextAnswer("ABDEF");
        exmSubmitResult4.setTextAnswer("我也是醉了!!!!!!!!!!!");
        // Three image paths joined with commas and no trailing comma, so splitting on "," gives
        // exactly three entries.
        exmSubmitResult4.setImageAnswer(str_url+","+str_url_3+","+str_url_2);
        listResult.add(exmSubmitResult);
        listResult.add(exmSubmitResult2);
        listResult.add(exmSubmitResult3);
        listResult.add(exmSubmitResult4);
        return listResult;
    }

    public static List<ExmPaperAttachment> getAttachment(){
        // Callers get null, not an empty list, and must check for it before iterating.
        return null;
    }

}
