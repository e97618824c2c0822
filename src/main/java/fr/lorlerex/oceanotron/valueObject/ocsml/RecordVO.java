package fr.lorlerex.oceanotron.valueObject.ocsml;

import java.util.List;

/**
 * The values of one parameter along a feature, index-aligned with the feature's other records.
 */
public class RecordVO {

    private final List<MeasureVO> measureVOs;

    public RecordVO(final List<MeasureVO> measureVOs) {
        this.measureVOs = measureVOs;
    }

    public List<MeasureVO> getMeasureVOs() {
        return measureVOs;
    }
}
