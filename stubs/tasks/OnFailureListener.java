// Stand-in for Play services' OnFailureListener: gets a Task's failure.
package tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
