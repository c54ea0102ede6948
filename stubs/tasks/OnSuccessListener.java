// Stand-in for Play services' OnSuccessListener: gets a Task's result.
package tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
