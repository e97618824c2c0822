package fr.lorlerex.oceanotron.dataset;

/**
 * The datasets a front desk publishes, in order.
 */
public class DefineFrontDesk {

    private final PublishedDataSet[] publishedDataSet;

    public DefineFrontDesk(final PublishedDataSet[] publishedDataSet) {
        this.publishedDataSet = publishedDataSet;
    }

    public PublishedDataSet[] getPublishedDataSet() {
        return publishedDataSet;
    }
}
