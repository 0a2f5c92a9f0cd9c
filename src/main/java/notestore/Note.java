/*
 * Plain mutable holder for a note's nullable Long id and its text, exposed through getters and
 * setters.
 */
package notestore;

public class Note {
    private Long noteId;
    private String text;

    public Long getId() {
        return this.noteId;
    }

    public void setId(Long noteId) {
        this.noteId = noteId;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
