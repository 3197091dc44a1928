/*
 * String constants used as keys for stored test, question and study-test data, grouped by the
 * record they describe. Code refers to the constants rather than the literal strings. A value can
 * therefore only be changed if anything already written under the old string is moved or discarded
 * too.
 */
package unnamed;

public class DbKeys {
    /**
     * Keys for a whole test: identity and program, subject and chapter links, totals and
     * weightages, scoring results, download progress counters and status flags such as ended,
     * downloaded, queued, evaluated and score-updated.
     */
    public static class TestKeys {
        public static final String testId = "Test_Id";
        public static final String programId = "Program_Id";
        public static final String subjectId = "Subject_Id";
        public static final String chapterId = "Chapter_Id";
        public static final String testName = "Test_name";
        public static final String programImageUrl = "Program_Image_Url";
        public static final String testType = "Test_Type";
        public static final String totalQuestion = "Total_Question";
        public static final String totalMarks = "Total_Marks";
        public static final String totalDuration = "Total_Duration";
        public static final String hasTestEnded = "Has_Test_Ended";
        public static final String isTestDownloaded = "Is_Test_Downloaded";
        public static final String numOfCorrectAnswer = "Num_Of_Correct_Answer";
        public static final String numOfIncorrectAnswer = "Num_Of_Incorrect_Answer";
        public static final String numOfSkippedQuestion = "Num_Of_Skipped_Question";
        public static final String marksObtained = "Marks_Obtained";
        public static final String accuracy = "Accuracy";
        public static final String timeTakenForTest = "Time_Taken_For_Test";
        public static final String programKey = "program";
        public static final String reviewCounter = "Review_Counter";
        public static final String positiveWeightage = "Positive_Weightage";
        public static final String negativeWeightage = "Negative_Weightage";
        public static final String numCompletedDownloads = "Num_Completed_Downloads";
        public static final String testTakenTime = "Test_Taken_Time";
        /**
         * The value lacks the Is_ prefix used by the other flag keys, so it cannot be rebuilt from
         * the field name; always use the constant.
         */
        public static final String isTestQueued = "Test_Queued";
        public static final String chapterNumber = "Chapter_Number";
        public static final String chapterName = "Chapter_Name";
        public static final String subjectName = "Subject_Name";
        public static final String numCompletedFailed = "Num_Completed_Failed";
        public static final String isThisStored = "Is_this_stored";
        public static final String isTestEvaluated = "Is_Test_Evaluated";
        public static final String isScoreUpdated = "is_score_updated";
    }

    /**
     * Keys for one question of a test: download ids plus server and local URLs for the question
     * and its solution, the answer data, the user's selection, bookmark, visit and flag marks,
     * numbering and active duration.
     */
    public static class QuestionKeys {

        public static final String questionId = "Question_Id";
        public static final String questionDownloadId = "Question_Download_Id";
        public static final String solutionDownloadId = "Solution_Download_Id";
        public static final String questionServerUrl = "Question_Server_Url";
        public static final String questionLocalUrl = "Question_Local_Url";
        public static final String solutionUrl = "Solution_Url";
        public static final String solutionLocalUrl = "Solution_Local_Url";
        public static final String filename = "Filename";
        public static final String answer = "Answer";
        public static final String correctAnswer = "Correct_Answer";
        public static final String flag = "FLAG";
        /**
         * The value is spelled differently from the field name and must be used exactly as it
         * stands.
         */
        public static final String userSelectedAnswer = "USER_Slected_Answer";
        public static final String isBookMarked = "Is_Book_Marked";
        public static final String isVisited = "Is_Visited";
        public static final String isFlagged = "Is_Flagged";
        public static final String isQuestionDownloaded = "Is_Question_Downloaded";
        public static final String isSolutionDownloaded = "Is_Solution_Downloaded";
        public static final String questionNumber="Question_Number";
        public static final String activeDuration="Active_Duration";
        public static final String testKey="Test";
    }

    /**
     * Keys for a study test; subjectId and chapterId hold the same strings as their TestKeys
     * namesakes.
     */
    public static class StudyTestKeys{

        public static final String studyTestId="Study_test_Id";
        public static final String subjectId="Subject_Id";
        public static final String chapterId="Chapter_Id";
        public static final String sectionId="Section_Id";
        public static final String resourceId="Resource_Id";
    }
}
