/*
 * Reduces a batch of pitch results to one. It picks the note that occurs most often, keeps only
 * the samples for that note and averages their deviations. For samples A +10, A +20 and D −5, the
 * result is A at +15 cents.
 */
package com.cymevo.duyiguqin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Sampler
{

    /**
     * 指定的样本集合中计算出最接近的音符名称的音差计算结果 PitchDifference
     */
    static PitchDifference calculateAverageDifference(List<PitchDifference> pitchDifferences)
    {
        Note pitchClosest = extractMostFrequentNote(pitchDifferences);

        int sampleCount = 0;
        double centSum = 0;
        for (PitchDifference difference : filterByNote(pitchDifferences, pitchClosest))
        {
            // 总音差
            centSum += difference.deviation;
            sampleCount++;
        }
        // 平均音差
        if (sampleCount > 0) {
            return new PitchDifference(pitchClosest, centSum / sampleCount);
        }

        // An empty input list ends here: the most frequent note is null and no sample matches it,
        // so the count stays 0.
        return null;
    }

    /**
     * 根据给定指定的样本集合和音符名称来过滤样本 （返回只具有相同音符名称的样本集合）
     */
    static List<PitchDifference> filterByNote(
            List<PitchDifference> differences,
            Note pitchClosest
    )
    {
        List<PitchDifference> filteredDifferences = new ArrayList<>();
        // 找出指定的样本集合中的相同音名的样本集合
        for (PitchDifference difference : differences)
        {
            // The comparison is by reference, so a sample counts only if it holds the same Note
            // object as the chosen one.
            if (difference.closest == pitchClosest) {
                filteredDifferences.add(difference);
            }
        }

        return filteredDifferences;
    }

    /**
     * 取当前样本里最频繁出现的音名
     */
    static Note extractMostFrequentNote(List<PitchDifference> differences)
    {
        // 统计同一个音名所有次数
        Map<Note, Integer> appearCount = new HashMap<>();
        for (PitchDifference difference : differences)
        {
            Note note = difference.closest;
            if (appearCount.containsKey(note)) {
                appearCount.put(note, appearCount.get(note) + 1);
            } else {
                appearCount.put(note, 1);
            }
        }

        // 找出出现最频繁的音名
        Note noteClosest = null;
        int counted = 0;
        // Strict greater-than keeps the first note to reach the top count in HashMap iteration
        // order. That order is unspecified, so a tie may go to either note.
        for (Note note : appearCount.keySet())
        {
            Integer count = appearCount.get(note);
            if (count > counted) {
                counted = count;
                noteClosest = note;
            }
        }

        return noteClosest;
    }

}
