/*
 * Holds one progress row: a percentage tied to a trick id, and either value can be null.
 */
package app.databinding.font;

public class Progress {
    /**
     * Boxed, so null means no percent is stored; nothing here enforces a range.
     */
    private Integer percent;
    private Long trickId;

    public Progress() {
    }

    public void attach(DaoSession daoSession) {
        if (daoSession != null) {
            daoSession.getProgressDao();
        }
    }

    public Progress(Integer percent, Long trickId) {
        this.percent = percent;
        this.trickId = trickId;
    }


    public Long getTrickId() {
        return trickId;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setTrickId(Long trickId) {
        this.trickId = trickId;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

}
