package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;
import java.util.List;

import t3.utils.sqlexport.types.DataType;

/**
 * Which masking types suit the values of each kind of data, for the type filter of the masking
 * rule list.
 */
final class MaskingTypeCatalog {

    private MaskingTypeCatalog() {
    }

    static List<MaskingType> forDataType(DataType dataType) {
        switch (dataType) {
            case TEXT:
                return List.copyOf(EnumSet.allOf(MaskingType.class));
            case NUMBER:
            case DATE:
            case BOOLEAN:
                return List.of(MaskingType.NULLIFY, MaskingType.RANDOM);
            case BINARY:
                return List.of(MaskingType.NULLIFY, MaskingType.HASH);
            default:
                return List.of(MaskingType.NULLIFY);
        }
    }
}
