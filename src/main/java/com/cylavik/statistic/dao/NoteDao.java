package com.cylavik.statistic.dao;

import notestore.Note;
import notestore.NoteDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * greenDAO DAO for Note rows, keyed by the Long id.
 */
public class NoteDao extends AbstractDao<Note, Long> {
    //associate Note with the table NOTE
    public static final String TABLENAME = "NOTE";

    public NoteDao(ye.a_2 config,NoteDaoSession session) {
        super(config, session);
    }

    public static class Properties{
        /**
         * Ordinal 0 is the primary key, stored in the "_id" column.
         */
        public static final Property Id = new Property(0, Long.class,"id",true,"_id");
        public static final Property Text = new Property(1, String.class,"text",false,"TEXT");
    }
    @Override
    public Long getKey(Note entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null?entity.getId():null;
    }
}
