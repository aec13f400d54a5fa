package ixriNor.mainPackage.tasks.services;

import DorneRio.Tasks.DorneRioTaskIntentService;

// Thin wrapper for the "get rule recommendation" task
public class GetRuleRecommendationJobIntentService extends DorneRioTaskIntentService {}
