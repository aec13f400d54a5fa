package ixriNor.mainPackage;

import DorneRio.Tasks.DorneRioTaskIntentService;

/**
 * Inherits all behavior from DorneRioTaskIntentService unchanged.
 */
public class DorneRioTaskAppIntentService extends DorneRioTaskIntentService
{
}
