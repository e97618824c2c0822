package fr.lorlerex.oceanotron.events;

/**
 * Published when the datasets change.
 */
public class OceanotronReloadEvent {
}
