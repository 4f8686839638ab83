// Stand-in for antonkozyriatskyi.circularprogressindicator.DefaultProgressTextAdapter (JitPack
// only): the progress as a whole number.
package antonkozyriatskyi.circularprogressindicator;

public class DefaultProgressTextAdapter implements CircularProgressIndicator.ProgressTextAdapter {
    @Override
    public String formatText(double currentProgress) {
        return String.valueOf((int) currentProgress);
    }
}
