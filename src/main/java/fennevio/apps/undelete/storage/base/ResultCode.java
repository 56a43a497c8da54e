/*
 * Maps integer recovery status codes to named constants. fromCode searches all values in order and
 * falls back to GenericError for any unknown code, so it never returns null.
 */
package fennevio.apps.undelete.storage.base;

/**
 * Enumeration of recovery return status
 */
public enum ResultCode {

    Success(0),
    GenericError(1),
    IncompatRecover(2),
    BitmapReadError(3),
    NoJournal(4),
    FailedReadJournalInode(5),
    FailedMapJournal(6),
    FailedReadJournal(7),
    NoJournalForNode(8),
    NoDataFound(9),
    SpaceReallocated(10),
    RestoreFailed(11);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public static ResultCode fromCode(int code) {
        for (ResultCode rc : values())
            if (rc.getCode() == code)
                return rc;
        return GenericError;
    }

    public int getCode() {
        return code;
    }
}
