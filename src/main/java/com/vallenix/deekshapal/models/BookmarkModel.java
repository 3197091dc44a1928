/*
 * Stores bookmarks as rows identified by four ids (subject, chapter, section, resource) through
 * ActiveAndroid, with static helpers to add, remove and test for them. saveOrDelete chooses
 * between save and delete from a flag. The three exists queries match more and more of the four
 * ids, and each chains where clauses that ActiveAndroid joins with AND.
 */
package com.vallenix.deekshapal.models;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

public class BookmarkModel extends OpenModel {
    @Column(name = "Subject_Id")
    int subjectId;
    @Column(name = "Chapter_Id")
    int chapterId;
    @Column(name = "Section_Id")
    int sectionId;
    @Column(name = "Resource_Id")
    int resourceId;


    public BookmarkModel(int subjectId, int chapterId, int sectionId, int resourceId) {
        this.subjectId = subjectId;
        this.chapterId = chapterId;
        this.sectionId = sectionId;
        this.resourceId = resourceId;
    }

    /**
     * Lets a toggle pass its new state directly: true inserts a row and false removes the matching
     * rows.
     */
    public static void saveOrDelete(boolean shouldSave, int subjectId, int chapterId,
                                    int sectionId, int resourceId) {

        if (shouldSave)
            save(subjectId, chapterId, sectionId, resourceId);
        else
            delete(subjectId, chapterId, sectionId, resourceId);
    }


    public static void save(int subjectId, int chapterId, int sectionId, int resourceId) {
        // The new object carries no row id, so each call inserts a fresh row; calling it twice
        // with the same four ids leaves two rows.
        new BookmarkModel(subjectId, chapterId, sectionId, resourceId).save();
    }

    public static void delete(int subjectId, int chapterId, int sectionId, int resourceId) {
        // Removes every row whose four ids all match, so duplicates left by repeated saves go
        // together.
        new Delete().from(BookmarkModel.class)
                .where("Subject_Id = ?", subjectId)
                .where("Chapter_Id = ?", chapterId)
                .where("Section_Id = ?", sectionId)
                .where("Resource_Id = ?", resourceId)
                .execute();
    }

    public static boolean existsForSubject(int subjectId) {
        int count = new Select().from(BookmarkModel.class)
                .where("Subject_Id = ?", subjectId)
                .count();

        // Any bookmark under the subject makes this true, whatever its chapter, section or
        // resource.
        return count > 0;
    }

    public static boolean existsForChapter(int subjectId, int chapterId) {
        int count = new Select().from(BookmarkModel.class)
                .where("Subject_Id = ?", subjectId)
                .where("Chapter_Id = ?", chapterId)
                .count();

        return count > 0;
    }

    public static boolean existsForResource(int subjectId, int chapterId, int sectionId, int resourceId) {
        int count = new Select().from(BookmarkModel.class)
                .where("Subject_Id = ?", subjectId)
                .where("Chapter_Id = ?", chapterId)
                .where("Section_Id = ?", sectionId)
                .where("Resource_Id = ?", resourceId)
                .count();

        return count > 0;
    }
}
