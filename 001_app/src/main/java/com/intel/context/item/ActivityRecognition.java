package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;

import java.util.List;

/**
 * The ActivityRecognition context class represents the activities an user is performing, it is a list of activities
 * with their probability.
 *
 */
final public class ActivityRecognition extends Item
{
	/**
	 * Kept by reference; addActivity appends to it, so it must be a modifiable list.
	 */
	@SerializedName("activities")
	private List<PhysicalActivity> mActivities;

	/**
	 * Creates ActivityRecognition instance
	 * @param activities List of physical activity recognition output with their related probability
	 * {@link PhysicalActivity}
	 */
	public ActivityRecognition(List<PhysicalActivity> activities)
	{
		setActivities(activities);
	}

	/**
	 * Set list of the physical activity recognition output with their related probability
	 * @param activities List of physical activity recognition output with their related probability
	 */
	final public void setActivities(List<PhysicalActivity> activities)
	{
		if (activities == null)
		{
			throw new IllegalArgumentException ("ActivityRecognition 'activities' parameter can not be null");
		}

		mActivities = activities;
	}

	/**
	 * Add one activity to list, or update its probability if it is already present
	 * {@link ActivityName}
	 * @param activity The enumerator value of activity
	 * @param probability Related probability
	 */
	final public void addActivity(ActivityName activity, int probability)
	{
		// A matching entry is updated in place, otherwise a new one is appended, so this method
		// never creates a second entry for the same activity.
		for (PhysicalActivity pact:mActivities)
		{
			if (pact.getActivity ().equals (activity))
			{
				pact.setProbability (probability);
				return;
			}
		}

		PhysicalActivity pact = new PhysicalActivity (activity, probability);
		mActivities.add (pact);
	}

	/**
	 * Get list with all activities
	 * @return List of physical activities
	 */
	final public List<PhysicalActivity> getActivities()
	{
		return mActivities;
	}

	/**
	 * Get the probability of one activity
	 * @param activity The enumerator value of activity
	 * @return Related probability of the activity. 0 If the activity does not exist
	 */
	final public int getProbability(ActivityName activity)
	{
		for (PhysicalActivity pact:mActivities)
		{
			if (pact.getActivity ().equals (activity))
				return pact.getProbability ();
		}

		return 0;
	}

	/**
	 * Get the most probable activity reported
	 * @return {@link PhysicalActivity} Most probable activity reported with its probability. NONE probability 0 if list is empty
	 */
	final public PhysicalActivity getMostProbableActivity()
	{
		// The result is a new object, not a list element, so changing it does not touch the stored
		// activities. Only probabilities above 0 replace this seed, so an empty list or all
		// probabilities at or below 0 give NONE with 0.
		PhysicalActivity paux = new PhysicalActivity(ActivityName.NONE, 0);
		for (PhysicalActivity pact:mActivities)
		{
			// Strict comparison keeps the first of equal probabilities, e.g. entries x:40 and y:40
			// return x with 40.
			if (pact.getProbability () > paux.getProbability ())
			{
				paux.setProbability (pact.getProbability ());
				paux.setActivity (pact.getActivity ());
			}
		}

		return paux;
	}

	@Override
	final public String getContextType()
	{
		return ContextType.ACTIVITY_RECOGNITION.getIdentifier ();
	}
}
