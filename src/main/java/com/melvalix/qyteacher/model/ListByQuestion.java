/*
 * Serializable bean for one question's answers: the question's full score and correct answer
 * strings, plus a list of Answer records, one per student on this page.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of students' answers to one question, with the question's full score and answer.
 */
public class ListByQuestion implements Serializable {

    /**
     * A double, matching Answer's score, so fractional full marks fit.
     */
    private double correctScore;
    private ArrayList<String> correctAnswer;
    /**
     * Stays null until setAnswers is called.
     */
    private ArrayList<Answer> answers;

    public double getCorrectScore() {
        return correctScore;
    }

    public void setCorrectScore(double correctScore) {
        this.correctScore = correctScore;
    }

    public ArrayList<String> getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(ArrayList<String> correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }
}
