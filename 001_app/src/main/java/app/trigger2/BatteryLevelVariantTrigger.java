/*
 * Adds nothing to BatteryLevelTrigger; fields and validation are inherited unchanged.
 */
package app.trigger2;

public final class BatteryLevelVariantTrigger extends BatteryLevelTrigger
{
}
