package notestore;

public class Note {
    /**
     * Boxed, so it stays null until a value is assigned; the getter returns that null as is.
     */
    private Long noteId;

    public Long getNoteId() {
        return this.noteId;
    }
}
