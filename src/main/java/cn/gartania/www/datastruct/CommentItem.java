/*
 * Holds one comment: its rating, nickname, date text and body, all set by the one constructor.
 */
package cn.gartania.www.datastruct;

public class CommentItem extends BaseItem {
    public int rate;
    public String nickname;
    public String date;
    public String comment;
    public CommentItem(int rate, String nickname, String date, String comment) {
        this.rate = rate;
        this.nickname = nickname;
        this.date = date;
        this.comment = comment;

    }
}
