package t3.veltavio.dialect;

import java.util.Optional;

import t3.veltavio.data.CellValue;

/**
 * An empty Optional means the cell value could not be turned into an instant.
 */
public interface InstantConverter {

    /**
     * Note: there's dependency on CellValue
     */
    public Optional convert(CellValue argument);
}
