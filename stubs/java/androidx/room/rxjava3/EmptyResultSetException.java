// Stand-in for androidx.room.rxjava3.EmptyResultSetException (room-rxjava3 is not served): the
// error a Room Single gives when its query finds no row (see ItemDao.getItemType).
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
