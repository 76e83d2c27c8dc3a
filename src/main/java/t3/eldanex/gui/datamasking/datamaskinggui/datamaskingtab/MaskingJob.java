package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A masked export of the given collections or databases, run under a progress monitor.
 */
public interface MaskingJob {

    void run(IProgressMonitor monitor, List descriptions, boolean isDatabase) throws Exception;
}
