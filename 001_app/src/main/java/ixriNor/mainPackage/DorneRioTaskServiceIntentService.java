package ixriNor.mainPackage;

import DorneRio.Tasks.DorneRioTaskIntentService;

/**
 * Inherits all behavior from DorneRioTaskIntentService unchanged.
 */
public class DorneRioTaskServiceIntentService extends DorneRioTaskIntentService
{
}
