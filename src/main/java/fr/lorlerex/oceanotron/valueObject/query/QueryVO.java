/*
 * Mutable holder for the criteria lists of one request: spatiotemporal and measure-value
 * conditions as CriteriaSetVO lists, and the selected parameter names as strings.
 */
package fr.lorlerex.oceanotron.valueObject.query;

import java.util.List;

/**
 * The criteria of one request. The callers hand raw lists; the fourth (feature criteria) is
 * not used.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class QueryVO {

    private List<CriteriaSetVO> spatiotemporalCriteria;
    private List<CriteriaSetVO> valuesMeasuresCriteria;
    // Holds names, not criteria beans like the other two lists.
    private List<String> selectedParametersCriteria;

    // The raw lists are assigned unchecked, so element types are not verified here; a wrong
    // element only fails with ClassCastException when a caller reads it.
    public QueryVO(final List spatiotemporalCriteria, final List valuesMeasuresCriteria,
            final List selectedParametersCriteria, final List featureCriteria) {
        this.spatiotemporalCriteria = spatiotemporalCriteria;
        this.valuesMeasuresCriteria = valuesMeasuresCriteria;
        this.selectedParametersCriteria = selectedParametersCriteria;
    }

    public List<CriteriaSetVO> getSpatiotemporalCriteria() {
        return spatiotemporalCriteria;
    }

    // Setters replace the list reference; none of the lists is copied.
    public void setSpatiotemporalCriteria(final List<CriteriaSetVO> spatiotemporalCriteria) {
        this.spatiotemporalCriteria = spatiotemporalCriteria;
    }

    public List<CriteriaSetVO> getValuesMeasuresCriteria() {
        return valuesMeasuresCriteria;
    }

    public void setValuesMeasuresCriteria(final List<CriteriaSetVO> valuesMeasuresCriteria) {
        this.valuesMeasuresCriteria = valuesMeasuresCriteria;
    }

    public List<String> getSelectedParametersCriteria() {
        return selectedParametersCriteria;
    }

    public void setSelectedParametersCriteria(final List<String> selectedParametersCriteria) {
        this.selectedParametersCriteria = selectedParametersCriteria;
    }
}
