package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * The AudioClassification context class represents the output of an audio classifier.
 * It represents the likelihood of hearing, in a certain moment, a specific kind of audio.
 *
 */
final public class AudioClassification extends Item
{
	/**
	 * Stored by reference; addAudio appends to it, so it must be modifiable.
	 */
	@SerializedName("audio")
	private List<Audio> mAudio;

	/**
	 * Creates AudioClassification instance
	 * @param audios Information regarding the likelihood of hearing, in a certain moment, a specific kind of audio
	 */
	public AudioClassification(List<Audio> audios)
	{
		setAudio (audios);
	}

	/**
	 * Add audio information, or update its probability if it is already present
	 * @param name Audio type
	 * @param probability Related probability
	 */
	final public void addAudio(AudioType name, int probability)
	{
		// Updates the first entry with a matching type, otherwise appends, so no duplicate entry
		// is created this way.
		for(Audio aux:mAudio)
		{
			if(aux.getName().equals(name))
			{
				aux.setProbability(probability);
				return;
			}
		}

		Audio audio=new Audio(name,probability);
		mAudio.add(audio);
	}

	/**
	 * Set audio information
	 * @param audios Information regarding the likelihood of hearing, in a certain moment, a specific kind of audio
	 */
	final public void setAudio(List<Audio> audios)
	{
		if (audios == null)
		{
			throw new IllegalArgumentException ("AudioClassification 'audio' parameter can not be null");
		}

		mAudio = audios;
	}

	/**
	 * Get audio information
	 * @return All audio types with their probability
	 */
	final public List<Audio> getAudio()
	{
		return mAudio;
	}

	/**
	 * Retrieves the first audio classification that has the higher probability and returns it.
	 *
	 * @return the most probable audio classification.
	 * @throws NoSuchElementException If Audio list is empty
	 */
	final public Audio getMostProbableAudio()
	{
		if(mAudio.size()==0)
			throw new NoSuchElementException("Audio list is empty");

		// Seeding with the first element keeps the first of equal probabilities. Unlike
		// ActivityRecognition, the stored element itself is returned, so changing it changes the
		// list entry.
		Audio aux=mAudio.get(0);

		for(Audio audio:mAudio)
		{
			if(audio.getProbability()>aux.getProbability())
			{
				aux=audio;
			}
		}

		return aux;
	}

	@Override
	final public String getContextType()
	{
		return ContextType.AUDIO.getIdentifier ();
	}
}
